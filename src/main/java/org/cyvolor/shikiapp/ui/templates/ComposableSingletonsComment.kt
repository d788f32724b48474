/*
 * Keeps composable lambdas in a singleton object, so each is built once and the same instance is
 * reused.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

object ComposableSingletonsComment {
    /**
     * Content slot that shows the localized comments heading text.
     */
    internal val textCommentsLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.text_comments))
    }

    // Loading indicator shown as a list item
    internal val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }
}
