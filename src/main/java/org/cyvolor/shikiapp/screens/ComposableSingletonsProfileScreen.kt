/*
 * Holds ready-made composable lambdas for the profile screen: localized label rows with a
 * right-arrow icon, settings icons, empty slots and a full-size loading spinner. Each is built
 * once as a property of one object, so the same lambda instance can be reused rather than
 * recreated on recomposition.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.VectorIcon

// Shared composable lambdas used by the profile screen
internal object ComposableSingletonsProfileScreen {
    /**
     * Has a RowScope receiver, so the label and arrow sit side by side in whatever row-like
     * container invokes it.
     */
    val toSettingsRowContent: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.text_to_settings))
            VectorIcon(R.drawable.vector_keyboard_arrow_right)
        }

    // Empty slot content
    val emptySlot: @Composable () -> Unit =
        {
        }

    // Empty slot content
    val emptySlot2: @Composable () -> Unit =
        {
        }

    /**
     * Has the same content as settingsIcon2 and settingsIcon3, but each is a separate instance.
     */
    val settingsIcon: @Composable () -> Unit =
        {
            VectorIcon(R.drawable.vector_settings)
        }

    // Empty slot content
    val emptySlot3: @Composable () -> Unit =
        {
        }

    val loginRowContent: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.text_login))
            VectorIcon(R.drawable.vector_keyboard_arrow_right)
        }

    val settingsIcon2: @Composable () -> Unit =
        {
            VectorIcon(R.drawable.vector_settings)
        }

    /**
     * Unlike the other row contents, this one has no arrow icon.
     */
    val repeatLoadingRowContent: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.text_repeat_the_loading))
        }

    val settingsIcon3: @Composable () -> Unit =
        {
            VectorIcon(R.drawable.vector_settings)
        }

    /**
     * Padding is applied after fillMaxSize, so the spinner is centred within the padded area.
     */
    val loadingContent: @Composable (PaddingValues) -> Unit =
        { values ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(values),
                contentAlignment = Alignment.Center
            ) {
                // Indeterminate, because no progress value is passed.
                CircularProgressIndicator()
            }
        }
}
