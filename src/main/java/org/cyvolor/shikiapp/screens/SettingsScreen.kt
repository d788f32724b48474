/*
 * Shows the settings panel through Panel, titled but still without content, and defines the
 * progress spinner that the loading screen centres.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.Panel

@Composable
fun SettingsScreen(show: Boolean, back: () -> Unit) = Panel(show, back, { Text(stringResource(R.string.text_settings)) }) {}

@Composable
fun LoadingIndicator(modifier: Modifier) = CircularProgressIndicator(modifier)
