package org.cyvolor.shikiapp.utils.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.verify.domain.DomainVerificationManager
import android.content.pm.verify.domain.DomainVerificationUserState
import android.net.Uri
import android.os.Build
import android.provider.Settings
import org.cyvolor.shikiapp.utils.SITE_HOST

// Whether the user lets the app open the site's links (selected or verified); always so before Android 12.
val Context.isDomainVerified: Boolean
    get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        getSystemService(DomainVerificationManager::class.java)?.getDomainVerificationUserState(packageName)
            ?.hostToStateMap?.get(SITE_HOST).let { it != null && it != DomainVerificationUserState.DOMAIN_STATE_NONE }

fun Context.appLinksSettings() = Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, Uri.parse("package:$packageName"))
