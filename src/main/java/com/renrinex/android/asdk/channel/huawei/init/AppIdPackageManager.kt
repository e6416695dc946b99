package com.renrinex.android.asdk.channel.huawei.init

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ChangedPackages
import android.content.pm.FeatureInfo
import android.content.pm.InstrumentationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.SharedLibraryInfo
import android.content.pm.VersionedPackage
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.UserHandle

import androidx.annotation.RequiresApi

/**
 * PackageManager wrapper that forwards every call to [basePackageManager] and writes [appId]
 * into the meta-data of the host package's returned application infos under the HMS app id key.
 */
class AppIdPackageManager(
    val baseContext: Context,
    val basePackageManager: PackageManager,
    val appId: String
) : PackageManager() {

    /**
     * Writes into the Bundle that info itself holds, so the caller's object is changed in place
     * and any value already stored under this key is replaced. The platform fills
     * ApplicationInfo.metaData only when the query flags include GET_META_DATA and the manifest
     * declares meta-data. If metaData is null, a new Bundle is set first.
     */
    fun addAppIdMetaData(info: ApplicationInfo) {
        (info.metaData ?: Bundle().also { info.metaData = it }).putString("com.huawei.hms.client.appid",appId )
    }

    @Deprecated("Deprecated in Java",
        ReplaceWith("base.getPackageInfo(versionedPackage, flags)")
    )
    @RequiresApi(Build.VERSION_CODES.O)
    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo {
        // Only the host package, matched by exact string equality with baseContext.packageName,
        // gets the app id. Queries for any other package take the plain path below.
        if(versionedPackage.packageName == baseContext.packageName){
            // The return inside let exits the whole function. The app id is written into the
            // applicationInfo of the very PackageInfo being returned, so no copy is made.
            basePackageManager.getPackageInfo(versionedPackage,flags).let {
                addAppIdMetaData(it.applicationInfo)
                return it
            }
        }
        // Other packages come back exactly as the base manager reports them, with nothing added.
        return basePackageManager.getPackageInfo(versionedPackage,flags)
    }

    override fun addPackageToPreferred(packageName: String) {
        return basePackageManager.addPackageToPreferred(packageName)
    }

    override fun addPermission(info: PermissionInfo): Boolean {
        return basePackageManager.addPermission(info)
    }

    override fun addPermissionAsync(info: PermissionInfo): Boolean {
        return basePackageManager.addPermissionAsync(info)
    }

    override fun addPreferredActivity(
        filter: IntentFilter,
        match: Int,
        set: Array<out ComponentName>?,
        activity: ComponentName
    ) {
        return basePackageManager.addPreferredActivity(filter, match, set, activity)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun canRequestPackageInstalls(): Boolean {
        return basePackageManager.canRequestPackageInstalls()
    }

    override fun canonicalToCurrentPackageNames(packageNames: Array<out String>): Array<String> {
        return basePackageManager.canonicalToCurrentPackageNames(packageNames)
    }

    override fun checkPermission(permName: String, packageName: String): Int {
        return basePackageManager.checkPermission(permName,packageName)
    }

    override fun checkSignatures(packageName1: String, packageName2: String): Int {
        return basePackageManager.checkSignatures(packageName1, packageName2)
    }

    override fun checkSignatures(uid1: Int, uid2: Int): Int {
        return basePackageManager.checkSignatures(uid1,uid2)
    }


    @RequiresApi(Build.VERSION_CODES.O)
    override fun clearInstantAppCookie() {
        return basePackageManager.clearInstantAppCookie()
    }

    override fun clearPackagePreferredActivities(packageName: String) {
        return basePackageManager.clearPackagePreferredActivities(packageName)
    }

    override fun currentToCanonicalPackageNames(packageNames: Array<out String>): Array<String> {
        return basePackageManager.currentToCanonicalPackageNames(packageNames)
    }

    override fun extendVerificationTimeout(id: Int, verificationCodeAtTimeout: Int, millisecondsToDelay: Long) {
        return basePackageManager.extendVerificationTimeout(id, verificationCodeAtTimeout,millisecondsToDelay)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun getActivityBanner(activityName: ComponentName): Drawable? {
        return basePackageManager.getActivityBanner(activityName)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun getActivityBanner(intent: Intent): Drawable? {
        return basePackageManager.getActivityBanner(intent)
    }

    override fun getActivityIcon(activityName: ComponentName): Drawable {
        return basePackageManager.getActivityIcon(activityName)
    }

    override fun getActivityIcon(intent: Intent): Drawable {
        return basePackageManager.getActivityIcon(intent)
    }

    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        return basePackageManager.getActivityInfo(component, flags)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return basePackageManager.getActivityLogo(activityName)
    }

    override fun getActivityLogo(intent: Intent): Drawable? {
        return basePackageManager.getActivityLogo(intent)
    }

    override fun getAllPermissionGroups(flags: Int): MutableList<PermissionGroupInfo> {
        return basePackageManager.getAllPermissionGroups(flags)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun getApplicationBanner(info: ApplicationInfo): Drawable? {
        return basePackageManager.getApplicationBanner(info)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun getApplicationBanner(packageName: String): Drawable? {
        return basePackageManager.getApplicationBanner(packageName)
    }

    override fun getApplicationEnabledSetting(packageName: String): Int {
        return basePackageManager.getApplicationEnabledSetting(packageName)
    }

    override fun getApplicationIcon(info: ApplicationInfo): Drawable {
        return basePackageManager.getApplicationIcon(info)
    }

    override fun getApplicationIcon(packageName: String): Drawable {
        return basePackageManager.getApplicationIcon(packageName)
    }

    // Adds the app id to the host package's application info only, as getPackageInfo does.
    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        // Flags are forwarded unchanged, and GET_META_DATA is never added here. A caller that
        // omits it may therefore get an info with null metaData, which addAppIdMetaData replaces
        // with a new Bundle.
        basePackageManager.getApplicationInfo(packageName, flags).let {
            if (packageName == baseContext.packageName) addAppIdMetaData(it)
            return it
        }
    }

    override fun getApplicationLabel(info: ApplicationInfo): CharSequence {
        return basePackageManager.getApplicationLabel(info)
    }

    override fun getApplicationLogo(info: ApplicationInfo): Drawable? {
        return basePackageManager.getApplicationLogo(info)
    }

    override fun getApplicationLogo(packageName: String): Drawable? {
        return basePackageManager.getApplicationLogo(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun getChangedPackages(sequenceNumber: Int): ChangedPackages? {
        return basePackageManager.getChangedPackages(sequenceNumber)
    }

    override fun getComponentEnabledSetting(componentName: ComponentName): Int {
        return basePackageManager.getComponentEnabledSetting(componentName)
    }

    override fun getDefaultActivityIcon(): Drawable {
        return basePackageManager.defaultActivityIcon
    }

    override fun getDrawable(packageName: String, resId: Int, info: ApplicationInfo?): Drawable? {
       return basePackageManager.getDrawable(packageName, resId, info)
    }

    /**
     * Bulk listings are forwarded untouched. The host app's entry here and in getInstalledPackages
     * carries the app id only if its manifest already declares that meta-data.
     */
    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> {
        return basePackageManager.getInstalledApplications(flags)
    }

    override fun getInstalledPackages(flags: Int): MutableList<PackageInfo> {
        return basePackageManager.getInstalledPackages(flags)
    }

    override fun getInstallerPackageName(packageName: String): String? {
        return basePackageManager.getInstallerPackageName(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun getInstantAppCookie(): ByteArray {
        return basePackageManager.instantAppCookie
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun getInstantAppCookieMaxBytes(): Int {
        return basePackageManager.instantAppCookieMaxBytes
    }

    override fun getInstrumentationInfo(className: ComponentName, flags: Int): InstrumentationInfo {
        return basePackageManager.getInstrumentationInfo(className, flags)
    }

    override fun getLaunchIntentForPackage(packageName: String): Intent? {
        return basePackageManager.getLaunchIntentForPackage(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getLeanbackLaunchIntentForPackage(packageName: String): Intent? {
        return basePackageManager.getLeanbackLaunchIntentForPackage(packageName)
    }

    override fun getNameForUid(uid: Int): String? {
        return basePackageManager.getNameForUid(uid)
    }

    override fun getPackageGids(packageName: String): IntArray {
        return basePackageManager.getPackageGids(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getPackageGids(packageName: String, flags: Int): IntArray {
        return basePackageManager.getPackageGids(packageName, flags)
    }

    @Deprecated("Deprecated in Java")
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo {
        // This follows the same rule as the VersionedPackage overload: only an exact match on the
        // host package name gets the app id. apply mutates the returned PackageInfo's
        // applicationInfo and then yields that same object.
        if(packageName == baseContext.packageName) {
            return basePackageManager.getPackageInfo(packageName, flags)
                .apply {
                    addAppIdMetaData(applicationInfo)
                }
        }
        // Any other package name goes straight to the base manager.
        return basePackageManager.getPackageInfo(packageName, flags)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getPackageInstaller(): PackageInstaller {
        return basePackageManager.packageInstaller
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getPackageUid(packageName: String, flags: Int): Int {
        return basePackageManager.getPackageUid(packageName, flags)
    }

    override fun getPackagesForUid(uid: Int): Array<String>? {
        return basePackageManager.getPackagesForUid(uid)
    }

    override fun getPackagesHoldingPermissions(permissions: Array<out String>, flags: Int): MutableList<PackageInfo> {
        return basePackageManager.getPackagesHoldingPermissions(permissions, flags)
    }

    override fun getPermissionGroupInfo(groupName: String, flags: Int): PermissionGroupInfo {
        return basePackageManager.getPermissionGroupInfo(groupName, flags)
    }

    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo {
        return basePackageManager.getPermissionInfo(permName, flags)
    }

    override fun getPreferredActivities(
        outFilters: MutableList<IntentFilter>,
        outActivities: MutableList<ComponentName>,
        packageName: String?
    ): Int {
        return basePackageManager.getPreferredActivities(outFilters, outActivities, packageName)
    }

    override fun getPreferredPackages(flags: Int): MutableList<PackageInfo> {
        return basePackageManager.getPreferredPackages(flags)
    }

    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo {
        return basePackageManager.getProviderInfo(component,flags)
    }

    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo {
        return basePackageManager.getReceiverInfo(component, flags)
    }

    override fun getResourcesForActivity(activityName: ComponentName): Resources {
        return basePackageManager.getResourcesForActivity(activityName)
    }

    override fun getResourcesForApplication(app: ApplicationInfo): Resources {
        return basePackageManager.getResourcesForApplication(app)
    }

    override fun getResourcesForApplication(packageName: String): Resources {
        return basePackageManager.getResourcesForApplication(packageName)
    }

    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo {
        return basePackageManager.getServiceInfo(component, flags)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun getSharedLibraries(flags: Int): MutableList<SharedLibraryInfo> {
        return basePackageManager.getSharedLibraries(flags)
    }

    override fun getSystemAvailableFeatures(): Array<FeatureInfo> {
        return basePackageManager.systemAvailableFeatures
    }

    override fun getSystemSharedLibraryNames(): Array<String>? {
        return basePackageManager.getSystemSharedLibraryNames()
    }

    override fun getText(packageName: String, resId: Int, info: ApplicationInfo?): CharSequence? {
        return basePackageManager.getText(packageName, resId, info)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getUserBadgedDrawableForDensity(
        drawable: Drawable,
        user: UserHandle,
        badgeLocation: Rect?,
        badgeDensity: Int
    ): Drawable {
        return basePackageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getUserBadgedIcon(drawable: Drawable, user: UserHandle): Drawable {
        return basePackageManager.getUserBadgedIcon(drawable, user)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getUserBadgedLabel(label: CharSequence, user: UserHandle): CharSequence {
        return basePackageManager.getUserBadgedLabel(label, user)
    }

    override fun getXml(packageName: String, resId: Int, info: ApplicationInfo?): XmlResourceParser? {
        return basePackageManager.getXml(packageName, resId, info)
    }

    override fun hasSystemFeature(featureName: String): Boolean {
        return basePackageManager.hasSystemFeature(featureName)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun hasSystemFeature(featureName: String, version: Int): Boolean {
        return basePackageManager.hasSystemFeature(featureName, version)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun isInstantApp(): Boolean {
        return basePackageManager.isInstantApp
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun isInstantApp(packageName: String): Boolean {
        return  basePackageManager.isInstantApp(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return basePackageManager.isPermissionRevokedByPolicy(permName,packageName)
    }

    override fun isSafeMode(): Boolean {
        return basePackageManager.isSafeMode
    }

    override fun queryBroadcastReceivers(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return basePackageManager.queryBroadcastReceivers(intent, flags)
    }

    override fun queryContentProviders(
        processName: String?,
        uid: Int,
        flags: Int
    ): MutableList<ProviderInfo> {
        return basePackageManager.queryContentProviders(processName, uid, flags)
    }

    override fun queryInstrumentation(targetPackage: String, flags: Int): MutableList<InstrumentationInfo> {
        return basePackageManager.queryInstrumentation(targetPackage, flags)
    }

    override fun queryIntentActivities(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return basePackageManager.queryIntentActivities(intent, flags)
    }

    override fun queryIntentActivityOptions(
        caller: ComponentName?,
        specifics: Array<out Intent>?,
        intent: Intent,
        flags: Int
    ): MutableList<ResolveInfo> {
        return basePackageManager.queryIntentActivityOptions(caller, specifics, intent, flags)
    }

    override fun queryIntentContentProviders(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return basePackageManager.queryIntentContentProviders(intent, flags)
    }

    override fun queryIntentServices(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return basePackageManager.queryIntentServices(intent, flags)
    }

    override fun queryPermissionsByGroup(permissionGroup: String?, flags: Int): MutableList<PermissionInfo> {
        return basePackageManager.queryPermissionsByGroup(permissionGroup, flags)
    }

    override fun removePackageFromPreferred(packageName: String) {
        return basePackageManager.removePackageFromPreferred(packageName)
    }

    override fun removePermission(permName: String) {
        return basePackageManager.removePermission(permName)
    }

    override fun resolveActivity(intent: Intent, flags: Int): ResolveInfo? {
        return basePackageManager.resolveActivity(intent, flags)
    }

    override fun resolveContentProvider(authority: String, flags: Int): ProviderInfo? {
        return basePackageManager.resolveContentProvider(authority, flags)
    }

    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? {
        return basePackageManager.resolveService(intent, flags)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        return basePackageManager.setApplicationCategoryHint(packageName, categoryHint)
    }

    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        return basePackageManager.setApplicationEnabledSetting(packageName, newState, flags)
    }

    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        return basePackageManager.setComponentEnabledSetting(componentName, newState,flags)
    }

    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        return basePackageManager.setInstallerPackageName(targetPackage, installerPackageName)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun updateInstantAppCookie(cookie: ByteArray?) {
        return basePackageManager.updateInstantAppCookie(cookie)
    }

    override fun verifyPendingInstall(id: Int, verificationCode: Int) {
        return basePackageManager.verifyPendingInstall(id, verificationCode)
    }

    override fun getPackageInfoAsUser(arg0: String?, arg1: Int, arg2: Int): android.content.pm.PackageInfo? {
        return basePackageManager.getPackageInfoAsUser(arg0, arg1, arg2)
    }

    override fun getCarLaunchIntentForPackage(arg0: String?): android.content.Intent? {
        return basePackageManager.getCarLaunchIntentForPackage(arg0)
    }

    override fun getPackageUidAsUser(arg0: String?, arg1: Int): Int {
        return basePackageManager.getPackageUidAsUser(arg0, arg1)
    }

    override fun getPackageUidAsUser(arg0: String?, arg1: Int, arg2: Int): Int {
        return basePackageManager.getPackageUidAsUser(arg0, arg1, arg2)
    }

    override fun arePermissionsIndividuallyControlled(): Boolean {
        return basePackageManager.arePermissionsIndividuallyControlled()
    }

    override fun isWirelessConsentModeEnabled(): Boolean {
        return basePackageManager.isWirelessConsentModeEnabled()
    }

    override fun getApplicationInfoAsUser(arg0: String?, arg1: Int, arg2: Int): android.content.pm.ApplicationInfo? {
        return basePackageManager.getApplicationInfoAsUser(arg0, arg1, arg2)
    }

    override fun getInstalledPackagesAsUser(arg0: Int, arg1: Int): MutableList<android.content.pm.PackageInfo>? {
        return basePackageManager.getInstalledPackagesAsUser(arg0, arg1)
    }

    override fun grantRuntimePermission(arg0: String?, arg1: String?, arg2: android.os.UserHandle?) {
        return basePackageManager.grantRuntimePermission(arg0, arg1, arg2)
    }

    override fun revokeRuntimePermission(arg0: String?, arg1: String?, arg2: android.os.UserHandle?) {
        return basePackageManager.revokeRuntimePermission(arg0, arg1, arg2)
    }

    override fun getPermissionFlags(arg0: String?, arg1: String?, arg2: android.os.UserHandle?): Int {
        return basePackageManager.getPermissionFlags(arg0, arg1, arg2)
    }

    override fun updatePermissionFlags(arg0: String?, arg1: String?, arg2: Int, arg3: Int, arg4: android.os.UserHandle?) {
        return basePackageManager.updatePermissionFlags(arg0, arg1, arg2, arg3, arg4)
    }

    override fun shouldShowRequestPermissionRationale(arg0: String?): Boolean {
        return basePackageManager.shouldShowRequestPermissionRationale(arg0)
    }

    override fun getNamesForUids(arg0: IntArray?): Array<String>? {
        return basePackageManager.getNamesForUids(arg0)
    }

    override fun getUidForSharedUser(arg0: String?): Int {
        return basePackageManager.getUidForSharedUser(arg0)
    }

    override fun getInstalledApplicationsAsUser(arg0: Int, arg1: Int): MutableList<android.content.pm.ApplicationInfo>? {
        return basePackageManager.getInstalledApplicationsAsUser(arg0, arg1)
    }

    override fun getInstantApps(): MutableList<android.content.pm.InstantAppInfo>? {
        return basePackageManager.getInstantApps()
    }

    override fun getInstantAppIcon(arg0: String?): android.graphics.drawable.Drawable? {
        return basePackageManager.getInstantAppIcon(arg0)
    }

    override fun getInstantAppCookieMaxSize(): Int {
        return basePackageManager.getInstantAppCookieMaxSize()
    }

    override fun setInstantAppCookie(arg0: ByteArray?): Boolean {
        return basePackageManager.setInstantAppCookie(arg0)
    }

    override fun getSharedLibrariesAsUser(arg0: Int, arg1: Int): MutableList<android.content.pm.SharedLibraryInfo>? {
        return basePackageManager.getSharedLibrariesAsUser(arg0, arg1)
    }

    override fun getServicesSystemSharedLibraryPackageName(): String? {
        return basePackageManager.getServicesSystemSharedLibraryPackageName()
    }

    override fun getSharedSystemSharedLibraryPackageName(): String? {
        return basePackageManager.getSharedSystemSharedLibraryPackageName()
    }

    override fun resolveActivityAsUser(arg0: android.content.Intent?, arg1: Int, arg2: Int): android.content.pm.ResolveInfo? {
        return basePackageManager.resolveActivityAsUser(arg0, arg1, arg2)
    }

    override fun queryIntentActivitiesAsUser(arg0: android.content.Intent?, arg1: Int, arg2: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryIntentActivitiesAsUser(arg0, arg1, arg2)
    }

    override fun queryBroadcastReceiversAsUser(arg0: android.content.Intent?, arg1: Int, arg2: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryBroadcastReceiversAsUser(arg0, arg1, arg2)
    }

    override fun resolveServiceAsUser(arg0: android.content.Intent?, arg1: Int, arg2: Int): android.content.pm.ResolveInfo? {
        return basePackageManager.resolveServiceAsUser(arg0, arg1, arg2)
    }

    override fun queryIntentServicesAsUser(arg0: android.content.Intent?, arg1: Int, arg2: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryIntentServicesAsUser(arg0, arg1, arg2)
    }

    override fun queryIntentContentProvidersAsUser(arg0: android.content.Intent?, arg1: Int, arg2: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryIntentContentProvidersAsUser(arg0, arg1, arg2)
    }

    override fun resolveContentProviderAsUser(arg0: String?, arg1: Int, arg2: Int): android.content.pm.ProviderInfo? {
        return basePackageManager.resolveContentProviderAsUser(arg0, arg1, arg2)
    }

    override fun getUserBadgeForDensity(arg0: android.os.UserHandle?, arg1: Int): android.graphics.drawable.Drawable? {
        return basePackageManager.getUserBadgeForDensity(arg0, arg1)
    }

    override fun getUserBadgeForDensityNoBackground(arg0: android.os.UserHandle?, arg1: Int): android.graphics.drawable.Drawable? {
        return basePackageManager.getUserBadgeForDensityNoBackground(arg0, arg1)
    }

    override fun getResourcesForApplicationAsUser(arg0: String?, arg1: Int): android.content.res.Resources? {
        return basePackageManager.getResourcesForApplicationAsUser(arg0, arg1)
    }

    override fun installExistingPackage(arg0: String?): Int {
        return basePackageManager.installExistingPackage(arg0)
    }

    override fun installExistingPackage(arg0: String?, arg1: Int): Int {
        return basePackageManager.installExistingPackage(arg0, arg1)
    }

    override fun installExistingPackageAsUser(arg0: String?, arg1: Int): Int {
        return basePackageManager.installExistingPackageAsUser(arg0, arg1)
    }

    override fun verifyIntentFilter(arg0: Int, arg1: Int, arg2: MutableList<String>?) {
        return basePackageManager.verifyIntentFilter(arg0, arg1, arg2)
    }

    override fun getIntentVerificationStatusAsUser(arg0: String?, arg1: Int): Int {
        return basePackageManager.getIntentVerificationStatusAsUser(arg0, arg1)
    }

    override fun updateIntentVerificationStatusAsUser(arg0: String?, arg1: Int, arg2: Int): Boolean {
        return basePackageManager.updateIntentVerificationStatusAsUser(arg0, arg1, arg2)
    }

    override fun getIntentFilterVerifications(arg0: String?): MutableList<android.content.pm.IntentFilterVerificationInfo>? {
        return basePackageManager.getIntentFilterVerifications(arg0)
    }

    override fun getAllIntentFilters(arg0: String?): MutableList<android.content.IntentFilter>? {
        return basePackageManager.getAllIntentFilters(arg0)
    }

    override fun getDefaultBrowserPackageNameAsUser(arg0: Int): String? {
        return basePackageManager.getDefaultBrowserPackageNameAsUser(arg0)
    }

    override fun setDefaultBrowserPackageNameAsUser(arg0: String?, arg1: Int): Boolean {
        return basePackageManager.setDefaultBrowserPackageNameAsUser(arg0, arg1)
    }

    override fun setUpdateAvailable(arg0: String?, arg1: Boolean) {
        return basePackageManager.setUpdateAvailable(arg0, arg1)
    }

    override fun deletePackage(arg0: String?, arg1: android.content.pm.IPackageDeleteObserver?, arg2: Int) {
        return basePackageManager.deletePackage(arg0, arg1, arg2)
    }

    override fun deletePackageAsUser(arg0: String?, arg1: android.content.pm.IPackageDeleteObserver?, arg2: Int, arg3: Int) {
        return basePackageManager.deletePackageAsUser(arg0, arg1, arg2, arg3)
    }

    override fun clearApplicationUserData(arg0: String?, arg1: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.clearApplicationUserData(arg0, arg1)
    }

    override fun deleteApplicationCacheFiles(arg0: String?, arg1: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.deleteApplicationCacheFiles(arg0, arg1)
    }

    override fun deleteApplicationCacheFilesAsUser(arg0: String?, arg1: Int, arg2: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.deleteApplicationCacheFilesAsUser(arg0, arg1, arg2)
    }

    override fun freeStorageAndNotify(arg0: String?, arg1: Long, arg2: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.freeStorageAndNotify(arg0, arg1, arg2)
    }

    override fun freeStorage(arg0: String?, arg1: Long, arg2: android.content.IntentSender?) {
        return basePackageManager.freeStorage(arg0, arg1, arg2)
    }

    override fun getPackageSizeInfoAsUser(arg0: String?, arg1: Int, arg2: android.content.pm.IPackageStatsObserver?) {
        return basePackageManager.getPackageSizeInfoAsUser(arg0, arg1, arg2)
    }

    override fun replacePreferredActivity(arg0: android.content.IntentFilter?, arg1: Int, arg2: Array<out android.content.ComponentName>?, arg3: android.content.ComponentName?) {
        return basePackageManager.replacePreferredActivity(arg0, arg1, arg2, arg3)
    }

    override fun getHomeActivities(arg0: MutableList<android.content.pm.ResolveInfo>?): android.content.ComponentName? {
        return basePackageManager.getHomeActivities(arg0)
    }

    override fun flushPackageRestrictionsAsUser(arg0: Int) {
        return basePackageManager.flushPackageRestrictionsAsUser(arg0)
    }

    override fun setApplicationHiddenSettingAsUser(arg0: String?, arg1: Boolean, arg2: android.os.UserHandle?): Boolean {
        return basePackageManager.setApplicationHiddenSettingAsUser(arg0, arg1, arg2)
    }

    override fun getApplicationHiddenSettingAsUser(arg0: String?, arg1: android.os.UserHandle?): Boolean {
        return basePackageManager.getApplicationHiddenSettingAsUser(arg0, arg1)
    }

    override fun addOnPermissionsChangeListener(arg0: android.content.pm.PackageManager.OnPermissionsChangedListener?) {
        return basePackageManager.addOnPermissionsChangeListener(arg0)
    }

    override fun removeOnPermissionsChangeListener(arg0: android.content.pm.PackageManager.OnPermissionsChangedListener?) {
        return basePackageManager.removeOnPermissionsChangeListener(arg0)
    }

    override fun getKeySetByAlias(arg0: String?, arg1: String?): android.content.pm.KeySet? {
        return basePackageManager.getKeySetByAlias(arg0, arg1)
    }

    override fun getSigningKeySet(arg0: String?): android.content.pm.KeySet? {
        return basePackageManager.getSigningKeySet(arg0)
    }

    override fun isSignedBy(arg0: String?, arg1: android.content.pm.KeySet?): Boolean {
        return basePackageManager.isSignedBy(arg0, arg1)
    }

    override fun isSignedByExactly(arg0: String?, arg1: android.content.pm.KeySet?): Boolean {
        return basePackageManager.isSignedByExactly(arg0, arg1)
    }

    override fun isPackageSuspendedForUser(arg0: String?, arg1: Int): Boolean {
        return basePackageManager.isPackageSuspendedForUser(arg0, arg1)
    }

    override fun getMoveStatus(arg0: Int): Int {
        return basePackageManager.getMoveStatus(arg0)
    }

    override fun registerMoveCallback(arg0: android.content.pm.PackageManager.MoveCallback?, arg1: android.os.Handler?) {
        return basePackageManager.registerMoveCallback(arg0, arg1)
    }

    override fun unregisterMoveCallback(arg0: android.content.pm.PackageManager.MoveCallback?) {
        return basePackageManager.unregisterMoveCallback(arg0)
    }

    override fun movePackage(arg0: String?, arg1: android.os.storage.VolumeInfo?): Int {
        return basePackageManager.movePackage(arg0, arg1)
    }

    override fun getPackageCurrentVolume(arg0: android.content.pm.ApplicationInfo?): android.os.storage.VolumeInfo? {
        return basePackageManager.getPackageCurrentVolume(arg0)
    }

    override fun getPackageCandidateVolumes(arg0: android.content.pm.ApplicationInfo?): MutableList<android.os.storage.VolumeInfo>? {
        return basePackageManager.getPackageCandidateVolumes(arg0)
    }

    override fun movePrimaryStorage(arg0: android.os.storage.VolumeInfo?): Int {
        return basePackageManager.movePrimaryStorage(arg0)
    }

    override fun getPrimaryStorageCurrentVolume(): android.os.storage.VolumeInfo? {
        return basePackageManager.getPrimaryStorageCurrentVolume()
    }

    override fun getPrimaryStorageCandidateVolumes(): MutableList<android.os.storage.VolumeInfo>? {
        return basePackageManager.getPrimaryStorageCandidateVolumes()
    }

    override fun getVerifierDeviceIdentity(): android.content.pm.VerifierDeviceIdentity? {
        return basePackageManager.getVerifierDeviceIdentity()
    }

    override fun isUpgrade(): Boolean {
        return basePackageManager.isUpgrade()
    }

    override fun addCrossProfileIntentFilter(arg0: android.content.IntentFilter?, arg1: Int, arg2: Int, arg3: Int) {
        return basePackageManager.addCrossProfileIntentFilter(arg0, arg1, arg2, arg3)
    }

    override fun clearCrossProfileIntentFilters(arg0: Int) {
        return basePackageManager.clearCrossProfileIntentFilters(arg0)
    }

    override fun loadItemIcon(arg0: android.content.pm.PackageItemInfo?, arg1: android.content.pm.ApplicationInfo?): android.graphics.drawable.Drawable? {
        return basePackageManager.loadItemIcon(arg0, arg1)
    }

    override fun loadUnbadgedItemIcon(arg0: android.content.pm.PackageItemInfo?, arg1: android.content.pm.ApplicationInfo?): android.graphics.drawable.Drawable? {
        return basePackageManager.loadUnbadgedItemIcon(arg0, arg1)
    }

    override fun isPackageAvailable(arg0: String?): Boolean {
        return basePackageManager.isPackageAvailable(arg0)
    }

    override fun getInstallReason(arg0: String?, arg1: android.os.UserHandle?): Int {
        return basePackageManager.getInstallReason(arg0, arg1)
    }

    override fun getInstantAppResolverSettingsComponent(): android.content.ComponentName? {
        return basePackageManager.getInstantAppResolverSettingsComponent()
    }

    override fun getInstantAppInstallerComponent(): android.content.ComponentName? {
        return basePackageManager.getInstantAppInstallerComponent()
    }

    override fun getInstantAppAndroidId(arg0: String?, arg1: android.os.UserHandle?): String? {
        return basePackageManager.getInstantAppAndroidId(arg0, arg1)
    }

    override fun registerDexModule(arg0: String?, arg1: android.content.pm.PackageManager.DexModuleRegisterCallback?) {
        return basePackageManager.registerDexModule(arg0, arg1)
    }
}
