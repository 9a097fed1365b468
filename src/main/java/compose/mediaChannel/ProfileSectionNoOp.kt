package compose.mediaChannel

/** Callback that ignores the given value. */
internal object ProfileSectionNoOp : (String) -> Unit {
    /**
     * The body is empty, so the string is dropped wherever this handler is passed.
     */
    override fun invoke(text: String) { }
}
