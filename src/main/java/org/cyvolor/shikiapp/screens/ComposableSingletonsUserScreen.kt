/*
 * Holds fixed composable lambdas as top-level values for the user screen: icons, a divider, a
 * message-field label and confirm/cancel button labels. Each val is initialised once, so callers
 * pass the same lambda instance on every recomposition instead of building a new one. The text
 * labels read string resources only when invoked, so they follow the current configuration.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.VectorIcon

/**
 * Draws nothing. It fits any slot that requires a lambda when no content is wanted.
 */
internal val emptyContent: @Composable () -> Unit = { }

internal val exitAppIcon: @Composable () -> Unit = @Composable {
    VectorIcon(R.drawable.vector_exit_app)
}

/**
 * The LazyItemScope receiver means it can only be invoked as item content inside a lazy list.
 */
internal val divider: @Composable LazyItemScope.() -> Unit = @Composable {
    HorizontalDivider()
}

internal val mailIcon: @Composable () -> Unit = @Composable {
    VectorIcon(R.drawable.vector_mail)
}

internal val settingsIcon: @Composable () -> Unit = @Composable {
    VectorIcon(R.drawable.vector_settings)
}

internal val mailIcon2: @Composable () -> Unit = @Composable {
    VectorIcon(R.drawable.vector_mail)
}

internal val enterMessageText: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.text_enter_message))
}

internal val sendIcon: @Composable () -> Unit = @Composable {
    VectorIcon(R.drawable.vector_send)
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, which lay out their content
 * in a row.
 */
internal val confirmButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.text_confirm)
    )
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.text_cancel)
    )
}

internal val confirmButtonText2: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.text_confirm)
    )
}

internal val cancelButtonText2: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.text_cancel)
    )
}
