/*
 * Fills the whole draw area with a rounded rectangle in the theme's unread-counter color, for use
 * wherever a (DrawScope) -> Unit draw lambda is expected.
 */
package compose.mediaChannel

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import org.solbevan.ui.ActionBar.Theme

internal object ActionButtonBadgeDraw : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            // The 19dp corner radius is converted to pixels with the DrawScope's own density, and
            // the size covers the full draw area from its origin.
            drawRoundRect(
                color = Color(Theme.getColor("chats_unreadCounter")),
                size = Size(size.width, size.height),
                cornerRadius = CornerRadius(
                    Dp(19f).toPx(),
                    Dp(19f).toPx()
                ),
            )
        }
    }
}
