package ir.solbevan.ui.Components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.solbevan.messenger.R
import org.solbevan.ui.ActionBar.Theme

// Close icon tinted with the primary text color
internal val closeIcon: @Composable (() -> Unit) =
    {
        Icon(
            painter = painterResource(id = R.drawable.ic_close_white),
            contentDescription = "",
            modifier = Modifier.size(18.dp),
            tint = Color(Theme.getColor("windowBackgroundWhiteBlackText"))
        )
    }
