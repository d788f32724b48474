/*
 * Holds one composable lambda, built once in a singleton and reused as button content.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

object ComposableSingletonsScreens {
    // Label of the "try again" button
    internal val tryAgainButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_try_again))
    }
}
