/*
 * Gives a PackageManager whose answers match basePackageManager, except that lookups of the host
 * package also carry a meta-data entry holding appId. Only getApplicationInfo and the two
 * getPackageInfo overloads compare the queried name with baseContext.packageName. On a match, the
 * base result goes through addAppIdMetaData, which edits that object's metaData Bundle in place
 * before it is returned. Every other override passes its arguments to basePackageManager and
 * returns its result, or lets its exception through, unchanged. Beyond the three constructor
 * values the wrapper holds no state, so its methods need no particular call order.
 */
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

    /**
     * Only the package name inside versionedPackage is compared, never its version code. So
     * whether the app id is written depends on the name alone, while the base call alone decides
     * which package is returned or whether NameNotFoundException is thrown.
     */
    @Deprecated("Deprecated in Java",
        ReplaceWith("base.getPackageInfo(versionedPackage, flags)")
    )
    /**
     * VersionedPackage exists only from API 26, so callers on older levels reach the host-package
     * rewrite through the String overload further down instead.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo {
        // Exact string equality. If baseContext.packageName is "com.example.game", a query for
        // "com.example.game" takes this branch, and a query for "com.example.game.debug" skips it
        // and is forwarded plainly.
        if(versionedPackage.packageName == baseContext.packageName){
            // let is inline, so the return inside the lambda leaves getPackageInfo itself and the
            // forward below never runs for the host package.
            basePackageManager.getPackageInfo(versionedPackage,flags).let {
                // This edits the ApplicationInfo that the returned PackageInfo points to, so the
                // caller reads the app id from packageInfo.applicationInfo.metaData.
                addAppIdMetaData(it.applicationInfo)
                return it
            }
        }
        // A non-host name makes exactly one base call, and its result is handed back untouched.
        return basePackageManager.getPackageInfo(versionedPackage,flags)
    }

    /**
     * Like every override here that does not test baseContext.packageName, this one passes the
     * same arguments, returns the base value and lets any exception from basePackageManager reach
     * the caller as thrown.
     */
    override fun addPackageToPreferred(packageName: String) {
        return basePackageManager.addPackageToPreferred(packageName)
    }

    /**
     * Success or failure is decided by the base manager alone. The wrapper adds no check of its
     * own and records nothing about the new permission.
     */
    override fun addPermission(info: PermissionInfo): Boolean {
        return basePackageManager.addPermission(info)
    }

    override fun addPermissionAsync(info: PermissionInfo): Boolean {
        return basePackageManager.addPermissionAsync(info)
    }

    /**
     * set may be null and is handed over as the same array reference. Any validation of filter,
     * match or activity happens in the base manager.
     */
    override fun addPreferredActivity(
        filter: IntentFilter,
        match: Int,
        set: Array<out ComponentName>?,
        activity: ComponentName
    ) {
        return basePackageManager.addPreferredActivity(filter, match, set, activity)
    }

    /**
     * The answer concerns the host's ability to request installs and comes from the base manager.
     * appId plays no part here.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun canRequestPackageInstalls(): Boolean {
        return basePackageManager.canRequestPackageInstalls()
    }

    /**
     * Both name-translation directions, this one and currentToCanonicalPackageNames, return the
     * base manager's array directly. The host package name is not treated specially in either
     * direction.
     */
    override fun canonicalToCurrentPackageNames(packageNames: Array<out String>): Array<String> {
        return basePackageManager.canonicalToCurrentPackageNames(packageNames)
    }

    /**
     * The result is the platform's PERMISSION_GRANTED or PERMISSION_DENIED as computed by the base
     * manager, even when packageName is the host package.
     */
    override fun checkPermission(permName: String, packageName: String): Int {
        return basePackageManager.checkPermission(permName,packageName)
    }

    /**
     * Compares signatures by package name. The uid-based overload below does the same by uid, and
     * both return the base manager's signature-match code without change.
     */
    override fun checkSignatures(packageName1: String, packageName2: String): Int {
        return basePackageManager.checkSignatures(packageName1, packageName2)
    }

    override fun checkSignatures(uid1: Int, uid2: Int): Int {
        return basePackageManager.checkSignatures(uid1,uid2)
    }


    /**
     * The instant-app cookie calls here and further down (getInstantAppCookie,
     * getInstantAppCookieMaxBytes, updateInstantAppCookie) all act on the base manager's cookie.
     * The wrapper keeps no copy.
     */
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

    /**
     * Both getActivityBanner overloads, by component and by intent, may return null when no banner
     * exists. That null is passed straight back.
     */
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

    /**
     * The returned ActivityInfo has its own applicationInfo field, and that object is not given
     * the app id even when the component belongs to the host package. Only the three name-checked
     * lookups write it.
     */
    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        return basePackageManager.getActivityInfo(component, flags)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return basePackageManager.getActivityLogo(activityName)
    }

    override fun getActivityLogo(intent: Intent): Drawable? {
        return basePackageManager.getActivityLogo(intent)
    }

    /**
     * Permission-group lookups ignore appId entirely, so their results are identical to calling
     * the base manager.
     */
    override fun getAllPermissionGroups(flags: Int): MutableList<PermissionGroupInfo> {
        return basePackageManager.getAllPermissionGroups(flags)
    }

    /**
     * The banner, icon and logo lookups by ApplicationInfo draw on the info exactly as the caller
     * passes it. An info already edited by addAppIdMetaData is forwarded with its extra meta-data
     * included.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun getApplicationBanner(info: ApplicationInfo): Drawable? {
        return basePackageManager.getApplicationBanner(info)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun getApplicationBanner(packageName: String): Drawable? {
        return basePackageManager.getApplicationBanner(packageName)
    }

    /**
     * Returns the base manager's enabled-state constant for any package, the host included.
     */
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
            // The base call runs first. So an unknown package throws NameNotFoundException before
            // any comparison, and only a successful host lookup reaches addAppIdMetaData.
            if (packageName == baseContext.packageName) addAppIdMetaData(it)
            // The same object the base returned is given back, edited for the host package and
            // untouched for any other.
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

    /**
     * ChangedPackages may be null when nothing changed since sequenceNumber. The null is returned
     * as the base gives it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun getChangedPackages(sequenceNumber: Int): ChangedPackages? {
        return basePackageManager.getChangedPackages(sequenceNumber)
    }

    override fun getComponentEnabledSetting(componentName: ComponentName): Int {
        return basePackageManager.getComponentEnabledSetting(componentName)
    }

    /**
     * Kotlin property syntax here calls the base manager's getDefaultActivityIcon getter.
     */
    override fun getDefaultActivityIcon(): Drawable {
        return basePackageManager.defaultActivityIcon
    }

    /**
     * info may be null and is passed as null. The drawable lookup itself happens entirely in the
     * base manager.
     */
    override fun getDrawable(packageName: String, resId: Int, info: ApplicationInfo?): Drawable? {
       return basePackageManager.getDrawable(packageName, resId, info)
    }

    /**
     * No element of this list goes through addAppIdMetaData. The host's entry therefore lacks the
     * app id even with GET_META_DATA set, and only getApplicationInfo and getPackageInfo supply
     * it.
     */
    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> {
        return basePackageManager.getInstalledApplications(flags)
    }

    /**
     * As with getInstalledApplications, the host's PackageInfo in this list has an applicationInfo
     * without the app id.
     */
    override fun getInstalledPackages(flags: Int): MutableList<PackageInfo> {
        return basePackageManager.getInstalledPackages(flags)
    }

    /**
     * The installer name may be null, and that null is returned unchanged.
     */
    override fun getInstallerPackageName(packageName: String): String? {
        return basePackageManager.getInstallerPackageName(packageName)
    }

    /**
     * Reads the base manager's instantAppCookie property, so the wrapper holds no cookie bytes
     * between calls.
     */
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

    /**
     * Null from the base, for a package with no launcher entry, reaches the caller as null. No
     * host-specific intent is built here.
     */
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

    /**
     * The two getPackageGids overloads differ only in the flags argument. The flags variant needs
     * API 24, and both return the base array.
     */
    override fun getPackageGids(packageName: String): IntArray {
        return basePackageManager.getPackageGids(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getPackageGids(packageName: String, flags: Int): IntArray {
        return basePackageManager.getPackageGids(packageName, flags)
    }

    /**
     * Host-package rewrite for the String lookup. Unlike the VersionedPackage overload, it carries
     * no API-level guard, so it is the path taken on every level.
     */
    @Deprecated("Deprecated in Java")
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo {
        if(packageName == baseContext.packageName) {
            // apply runs its block on the base result and then yields that same object, so the
            // edited PackageInfo is what gets returned.
            return basePackageManager.getPackageInfo(packageName, flags)
                .apply {
                    // Inside apply, applicationInfo refers to the PackageInfo's field, and the
                    // edit lands in the ApplicationInfo the returned object holds.
                    addAppIdMetaData(applicationInfo)
                }
        }
        // Reached only for a non-host name, which is looked up once and returned as the base gives
        // it.
        return basePackageManager.getPackageInfo(packageName, flags)
    }

    /**
     * Hands out the base manager's installer object. Sessions created through it have no link to
     * this wrapper.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getPackageInstaller(): PackageInstaller {
        return basePackageManager.packageInstaller
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getPackageUid(packageName: String, flags: Int): Int {
        return basePackageManager.getPackageUid(packageName, flags)
    }

    /**
     * Null from the base, when the uid matches no package, is passed on as null.
     */
    override fun getPackagesForUid(uid: Int): Array<String>? {
        return basePackageManager.getPackagesForUid(uid)
    }

    /**
     * The PackageInfo entries returned here, the host's included, are not given the app id.
     */
    override fun getPackagesHoldingPermissions(permissions: Array<out String>, flags: Int): MutableList<PackageInfo> {
        return basePackageManager.getPackagesHoldingPermissions(permissions, flags)
    }

    override fun getPermissionGroupInfo(groupName: String, flags: Int): PermissionGroupInfo {
        return basePackageManager.getPermissionGroupInfo(groupName, flags)
    }

    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo {
        return basePackageManager.getPermissionInfo(permName, flags)
    }

    /**
     * outFilters and outActivities are filled by the base manager. The returned count is its
     * count, and the wrapper does not touch either list.
     */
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

    /**
     * Provider, receiver and service infos, like getActivityInfo's, keep their applicationInfo as
     * the base built it, without the app id.
     */
    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo {
        return basePackageManager.getProviderInfo(component,flags)
    }

    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo {
        return basePackageManager.getReceiverInfo(component, flags)
    }

    /**
     * All three getResources variants return the base manager's Resources. The one taking an
     * ApplicationInfo receives the caller's object, edited or not.
     */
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

    /**
     * Shared-library lookups depend only on flags and the base manager's answer.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun getSharedLibraries(flags: Int): MutableList<SharedLibraryInfo> {
        return basePackageManager.getSharedLibraries(flags)
    }

    /**
     * Property syntax reads the base manager's systemAvailableFeatures array.
     */
    override fun getSystemAvailableFeatures(): Array<FeatureInfo> {
        return basePackageManager.systemAvailableFeatures
    }

    override fun getSystemSharedLibraryNames(): Array<String>? {
        return basePackageManager.getSystemSharedLibraryNames()
    }

    /**
     * getText and getXml both accept a null info and forward it as null. Any null result also
     * comes straight from the base.
     */
    override fun getText(packageName: String, resId: Int, info: ApplicationInfo?): CharSequence? {
        return basePackageManager.getText(packageName, resId, info)
    }

    /**
     * All three user-badge methods here decorate the given drawable or label through the base
     * manager for the given UserHandle.
     */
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

    /**
     * Feature checks answer from the base manager. The overload with version needs API 24.
     */
    override fun hasSystemFeature(featureName: String): Boolean {
        return basePackageManager.hasSystemFeature(featureName)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun hasSystemFeature(featureName: String, version: Int): Boolean {
        return basePackageManager.hasSystemFeature(featureName, version)
    }

    /**
     * The no-argument form reports on the calling app, and the String form reports on the named
     * package. Both forward to the base manager.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun isInstantApp(): Boolean {
        return basePackageManager.isInstantApp
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun isInstantApp(packageName: String): Boolean {
        return  basePackageManager.isInstantApp(packageName)
    }

    /**
     * Policy-revocation status is computed by the base manager for any package and permission
     * pair.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return basePackageManager.isPermissionRevokedByPolicy(permName,packageName)
    }

    /**
     * Reads the base manager's isSafeMode property.
     */
    override fun isSafeMode(): Boolean {
        return basePackageManager.isSafeMode
    }

    /**
     * The query methods here and below return ResolveInfo or ProviderInfo objects built by the
     * base. Their nested applicationInfo objects never get the app id.
     */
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

    /**
     * specifics may be null and caller may be null. Both are forwarded along with intent and flags
     * in the same order.
     */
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

    /**
     * This and the following mutating calls change state only through the base manager. The
     * wrapper caches nothing that could go stale afterwards.
     */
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

    /**
     * categoryHint is passed as given. Any rejection of the value or the package comes from the
     * base manager.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        return basePackageManager.setApplicationCategoryHint(packageName, categoryHint)
    }

    /**
     * Enabled-state changes to the host package reach the base manager directly. This wrapper's
     * later lookups reflect them because they query the base each time.
     */
    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        return basePackageManager.setApplicationEnabledSetting(packageName, newState, flags)
    }

    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        return basePackageManager.setComponentEnabledSetting(componentName, newState,flags)
    }

    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        return basePackageManager.setInstallerPackageName(targetPackage, installerPackageName)
    }

    /**
     * updateInstantAppCookie returns nothing, while setInstantAppCookie further down returns the
     * base manager's Boolean. Both forward the same cookie array reference.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun updateInstantAppCookie(cookie: ByteArray?) {
        return basePackageManager.updateInstantAppCookie(cookie)
    }

    /**
     * Verification results are handed to the base manager keyed by id, with no bookkeeping here.
     */
    override fun verifyPendingInstall(id: Int, verificationCode: Int) {
        return basePackageManager.verifyPendingInstall(id, verificationCode)
    }

    /**
     * The per-user package lookup skips the host-name check, so its applicationInfo lacks the app
     * id even for the host package and the caller's own user.
     */
    override fun getPackageInfoAsUser(packageName: String?, flags: Int, userId: Int): android.content.pm.PackageInfo? {
        return basePackageManager.getPackageInfoAsUser(packageName, flags, userId)
    }

    /**
     * Null from the base, for a package with no car launch entry, is returned as null.
     */
    override fun getCarLaunchIntentForPackage(packageName: String?): android.content.Intent? {
        return basePackageManager.getCarLaunchIntentForPackage(packageName)
    }

    /**
     * Two per-user uid overloads, with and without flags, both return the base manager's uid for
     * packageName in userId.
     */
    override fun getPackageUidAsUser(packageName: String?, userId: Int): Int {
        return basePackageManager.getPackageUidAsUser(packageName, userId)
    }

    override fun getPackageUidAsUser(packageName: String?, flags: Int, userId: Int): Int {
        return basePackageManager.getPackageUidAsUser(packageName, flags, userId)
    }

    /**
     * Both capability flags here, this one and isWirelessConsentModeEnabled, come from the base
     * manager.
     */
    override fun arePermissionsIndividuallyControlled(): Boolean {
        return basePackageManager.arePermissionsIndividuallyControlled()
    }

    override fun isWirelessConsentModeEnabled(): Boolean {
        return basePackageManager.isWirelessConsentModeEnabled()
    }

    /**
     * Per-user application lookup with no host-name check. The returned info is never passed to
     * addAppIdMetaData.
     */
    override fun getApplicationInfoAsUser(packageName: String?, flags: Int, userId: Int): android.content.pm.ApplicationInfo? {
        return basePackageManager.getApplicationInfoAsUser(packageName, flags, userId)
    }

    /**
     * The per-user installed-package list, like getInstalledPackages, is returned without any app
     * id written into the host's entry.
     */
    override fun getInstalledPackagesAsUser(flags: Int, userId: Int): MutableList<android.content.pm.PackageInfo>? {
        return basePackageManager.getInstalledPackagesAsUser(flags, userId)
    }

    /**
     * Runtime permission grants and revokes for any user go to the base manager with the same
     * nullable arguments.
     */
    override fun grantRuntimePermission(packageName: String?, permName: String?, user: android.os.UserHandle?) {
        return basePackageManager.grantRuntimePermission(packageName, permName, user)
    }

    override fun revokeRuntimePermission(packageName: String?, permName: String?, user: android.os.UserHandle?) {
        return basePackageManager.revokeRuntimePermission(packageName, permName, user)
    }

    /**
     * getPermissionFlags and updatePermissionFlags pass flagMask and flagValues through, so any
     * bit interpretation happens in the base manager.
     */
    override fun getPermissionFlags(permName: String?, packageName: String?, user: android.os.UserHandle?): Int {
        return basePackageManager.getPermissionFlags(permName, packageName, user)
    }

    override fun updatePermissionFlags(permName: String?, packageName: String?, flagMask: Int, flagValues: Int, user: android.os.UserHandle?) {
        return basePackageManager.updatePermissionFlags(permName, packageName, flagMask, flagValues, user)
    }

    /**
     * The rationale decision comes from the base manager for the calling app.
     */
    override fun shouldShowRequestPermissionRationale(permName: String?): Boolean {
        return basePackageManager.shouldShowRequestPermissionRationale(permName)
    }

    /**
     * uids may be null and is forwarded as null. The resulting name array, or null, is the base
     * manager's.
     */
    override fun getNamesForUids(uids: IntArray?): Array<String>? {
        return basePackageManager.getNamesForUids(uids)
    }

    /**
     * Shared-user uid lookups return the base value, including any failure code it reports.
     */
    override fun getUidForSharedUser(sharedUserName: String?): Int {
        return basePackageManager.getUidForSharedUser(sharedUserName)
    }

    /**
     * The per-user installed-application list is returned without the app id in the host's entry.
     */
    override fun getInstalledApplicationsAsUser(flags: Int, userId: Int): MutableList<android.content.pm.ApplicationInfo>? {
        return basePackageManager.getInstalledApplicationsAsUser(flags, userId)
    }

    /**
     * The instant-app list and icon lookups forward unchanged. A null from the base stays null.
     */
    override fun getInstantApps(): MutableList<android.content.pm.InstantAppInfo>? {
        return basePackageManager.getInstantApps()
    }

    override fun getInstantAppIcon(packageName: String?): android.graphics.drawable.Drawable? {
        return basePackageManager.getInstantAppIcon(packageName)
    }

    /**
     * getInstantAppCookieMaxSize and getInstantAppCookieMaxBytes above both read limits from the
     * base manager.
     */
    override fun getInstantAppCookieMaxSize(): Int {
        return basePackageManager.getInstantAppCookieMaxSize()
    }

    override fun setInstantAppCookie(cookie: ByteArray?): Boolean {
        return basePackageManager.setInstantAppCookie(cookie)
    }

    /**
     * Per-user shared libraries come from the base manager for userId.
     */
    override fun getSharedLibrariesAsUser(flags: Int, userId: Int): MutableList<android.content.pm.SharedLibraryInfo>? {
        return basePackageManager.getSharedLibrariesAsUser(flags, userId)
    }

    /**
     * Both system shared-library package names are read from the base manager and may be null.
     */
    override fun getServicesSystemSharedLibraryPackageName(): String? {
        return basePackageManager.getServicesSystemSharedLibraryPackageName()
    }

    override fun getSharedSystemSharedLibraryPackageName(): String? {
        return basePackageManager.getSharedSystemSharedLibraryPackageName()
    }

    /**
     * The per-user resolve and query methods here return base results whose nested applicationInfo
     * objects never get the app id, whatever userId is passed.
     */
    override fun resolveActivityAsUser(intent: android.content.Intent?, flags: Int, userId: Int): android.content.pm.ResolveInfo? {
        return basePackageManager.resolveActivityAsUser(intent, flags, userId)
    }

    override fun queryIntentActivitiesAsUser(intent: android.content.Intent?, flags: Int, userId: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryIntentActivitiesAsUser(intent, flags, userId)
    }

    override fun queryBroadcastReceiversAsUser(intent: android.content.Intent?, flags: Int, userId: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryBroadcastReceiversAsUser(intent, flags, userId)
    }

    override fun resolveServiceAsUser(intent: android.content.Intent?, flags: Int, userId: Int): android.content.pm.ResolveInfo? {
        return basePackageManager.resolveServiceAsUser(intent, flags, userId)
    }

    override fun queryIntentServicesAsUser(intent: android.content.Intent?, flags: Int, userId: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryIntentServicesAsUser(intent, flags, userId)
    }

    override fun queryIntentContentProvidersAsUser(intent: android.content.Intent?, flags: Int, userId: Int): MutableList<android.content.pm.ResolveInfo>? {
        return basePackageManager.queryIntentContentProvidersAsUser(intent, flags, userId)
    }

    /**
     * providerName and userId go straight to the base manager. No host-package name check applies
     * to providers.
     */
    override fun resolveContentProviderAsUser(providerName: String?, flags: Int, userId: Int): android.content.pm.ProviderInfo? {
        return basePackageManager.resolveContentProviderAsUser(providerName, flags, userId)
    }

    /**
     * Badge drawables, with and without background, are produced by the base manager for user and
     * density.
     */
    override fun getUserBadgeForDensity(user: android.os.UserHandle?, density: Int): android.graphics.drawable.Drawable? {
        return basePackageManager.getUserBadgeForDensity(user, density)
    }

    override fun getUserBadgeForDensityNoBackground(user: android.os.UserHandle?, density: Int): android.graphics.drawable.Drawable? {
        return basePackageManager.getUserBadgeForDensityNoBackground(user, density)
    }

    /**
     * Per-user Resources lookups use the base manager with the same packageName and userId.
     */
    override fun getResourcesForApplicationAsUser(packageName: String?, userId: Int): android.content.res.Resources? {
        return basePackageManager.getResourcesForApplicationAsUser(packageName, userId)
    }

    /**
     * All three installExistingPackage variants return the base manager's status code.
     * installReason and userId are passed unchanged.
     */
    override fun installExistingPackage(packageName: String?): Int {
        return basePackageManager.installExistingPackage(packageName)
    }

    override fun installExistingPackage(packageName: String?, installReason: Int): Int {
        return basePackageManager.installExistingPackage(packageName, installReason)
    }

    override fun installExistingPackageAsUser(packageName: String?, userId: Int): Int {
        return basePackageManager.installExistingPackageAsUser(packageName, userId)
    }

    /**
     * failedDomains may be null and is forwarded as the same list reference.
     */
    override fun verifyIntentFilter(verificationId: Int, verificationCode: Int, failedDomains: MutableList<String>?) {
        return basePackageManager.verifyIntentFilter(verificationId, verificationCode, failedDomains)
    }

    /**
     * Intent-verification status reads and updates for a user pass through to the base manager,
     * which returns the Boolean or status code.
     */
    override fun getIntentVerificationStatusAsUser(packageName: String?, userId: Int): Int {
        return basePackageManager.getIntentVerificationStatusAsUser(packageName, userId)
    }

    override fun updateIntentVerificationStatusAsUser(packageName: String?, status: Int, userId: Int): Boolean {
        return basePackageManager.updateIntentVerificationStatusAsUser(packageName, status, userId)
    }

    override fun getIntentFilterVerifications(packageName: String?): MutableList<android.content.pm.IntentFilterVerificationInfo>? {
        return basePackageManager.getIntentFilterVerifications(packageName)
    }

    /**
     * Intent-filter lists for packageName are the base manager's lists, returned without copying
     * here.
     */
    override fun getAllIntentFilters(packageName: String?): MutableList<android.content.IntentFilter>? {
        return basePackageManager.getAllIntentFilters(packageName)
    }

    /**
     * Default-browser reads and writes act on the base manager for userId.
     */
    override fun getDefaultBrowserPackageNameAsUser(userId: Int): String? {
        return basePackageManager.getDefaultBrowserPackageNameAsUser(userId)
    }

    override fun setDefaultBrowserPackageNameAsUser(packageName: String?, userId: Int): Boolean {
        return basePackageManager.setDefaultBrowserPackageNameAsUser(packageName, userId)
    }

    /**
     * The update-available flag is stored by the base manager, not by this wrapper.
     */
    override fun setUpdateAvailable(packageName: String?, updateAvailable: Boolean) {
        return basePackageManager.setUpdateAvailable(packageName, updateAvailable)
    }

    /**
     * Deletion and data-clearing calls here report completion through the given observer. The
     * wrapper passes each observer unwrapped, so callbacks come from the base manager.
     */
    override fun deletePackage(packageName: String?, observer: android.content.pm.IPackageDeleteObserver?, flags: Int) {
        return basePackageManager.deletePackage(packageName, observer, flags)
    }

    override fun deletePackageAsUser(packageName: String?, observer: android.content.pm.IPackageDeleteObserver?, flags: Int, userId: Int) {
        return basePackageManager.deletePackageAsUser(packageName, observer, flags, userId)
    }

    override fun clearApplicationUserData(packageName: String?, observer: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.clearApplicationUserData(packageName, observer)
    }

    override fun deleteApplicationCacheFiles(packageName: String?, observer: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.deleteApplicationCacheFiles(packageName, observer)
    }

    override fun deleteApplicationCacheFilesAsUser(packageName: String?, userId: Int, observer: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.deleteApplicationCacheFilesAsUser(packageName, userId, observer)
    }

    /**
     * Both storage-freeing calls hand volumeUuid and freeStorageSize to the base manager. One
     * reports through an observer and the other through an IntentSender.
     */
    override fun freeStorageAndNotify(volumeUuid: String?, freeStorageSize: Long, observer: android.content.pm.IPackageDataObserver?) {
        return basePackageManager.freeStorageAndNotify(volumeUuid, freeStorageSize, observer)
    }

    override fun freeStorage(volumeUuid: String?, freeStorageSize: Long, intentSender: android.content.IntentSender?) {
        return basePackageManager.freeStorage(volumeUuid, freeStorageSize, intentSender)
    }

    /**
     * Size results arrive at observer from the base manager. This method itself returns nothing.
     */
    override fun getPackageSizeInfoAsUser(packageName: String?, userId: Int, observer: android.content.pm.IPackageStatsObserver?) {
        return basePackageManager.getPackageSizeInfoAsUser(packageName, userId, observer)
    }

    /**
     * filter, set and activity are all nullable and forwarded in the same order, as with
     * addPreferredActivity.
     */
    override fun replacePreferredActivity(filter: android.content.IntentFilter?, match: Int, set: Array<out android.content.ComponentName>?, activity: android.content.ComponentName?) {
        return basePackageManager.replacePreferredActivity(filter, match, set, activity)
    }

    /**
     * outActivities is filled by the base manager, which also supplies the returned preferred home
     * component or null.
     */
    override fun getHomeActivities(outActivities: MutableList<android.content.pm.ResolveInfo>?): android.content.ComponentName? {
        return basePackageManager.getHomeActivities(outActivities)
    }

    /**
     * Restriction flushing for userId is done entirely by the base manager.
     */
    override fun flushPackageRestrictionsAsUser(userId: Int) {
        return basePackageManager.flushPackageRestrictionsAsUser(userId)
    }

    /**
     * Hidden-state writes and reads go to the base manager for the given user. The Boolean results
     * are its own.
     */
    override fun setApplicationHiddenSettingAsUser(packageName: String?, hidden: Boolean, user: android.os.UserHandle?): Boolean {
        return basePackageManager.setApplicationHiddenSettingAsUser(packageName, hidden, user)
    }

    override fun getApplicationHiddenSettingAsUser(packageName: String?, user: android.os.UserHandle?): Boolean {
        return basePackageManager.getApplicationHiddenSettingAsUser(packageName, user)
    }

    /**
     * The same listener instance reaches the base manager in both add and remove. So a listener
     * added through this wrapper can be removed through it by passing that instance.
     */
    override fun addOnPermissionsChangeListener(listener: android.content.pm.PackageManager.OnPermissionsChangedListener?) {
        return basePackageManager.addOnPermissionsChangeListener(listener)
    }

    override fun removeOnPermissionsChangeListener(listener: android.content.pm.PackageManager.OnPermissionsChangedListener?) {
        return basePackageManager.removeOnPermissionsChangeListener(listener)
    }

    /**
     * Key-set lookups and the two isSignedBy checks give the base manager's answers for
     * packageName.
     */
    override fun getKeySetByAlias(packageName: String?, alias: String?): android.content.pm.KeySet? {
        return basePackageManager.getKeySetByAlias(packageName, alias)
    }

    override fun getSigningKeySet(packageName: String?): android.content.pm.KeySet? {
        return basePackageManager.getSigningKeySet(packageName)
    }

    override fun isSignedBy(packageName: String?, keySet: android.content.pm.KeySet?): Boolean {
        return basePackageManager.isSignedBy(packageName, keySet)
    }

    override fun isSignedByExactly(packageName: String?, keySet: android.content.pm.KeySet?): Boolean {
        return basePackageManager.isSignedByExactly(packageName, keySet)
    }

    /**
     * Suspension state is checked by the base manager for packageName in userId.
     */
    override fun isPackageSuspendedForUser(packageName: String?, userId: Int): Boolean {
        return basePackageManager.isPackageSuspendedForUser(packageName, userId)
    }

    /**
     * Move status values come from the base manager for moveId.
     */
    override fun getMoveStatus(moveId: Int): Int {
        return basePackageManager.getMoveStatus(moveId)
    }

    /**
     * callback and handler are passed as given. Callbacks are delivered by the base manager, and
     * unregistering needs the same callback instance.
     */
    override fun registerMoveCallback(callback: android.content.pm.PackageManager.MoveCallback?, handler: android.os.Handler?) {
        return basePackageManager.registerMoveCallback(callback, handler)
    }

    override fun unregisterMoveCallback(callback: android.content.pm.PackageManager.MoveCallback?) {
        return basePackageManager.unregisterMoveCallback(callback)
    }

    /**
     * Package and primary-storage moves return the base manager's move id. Status is then read
     * through getMoveStatus.
     */
    override fun movePackage(packageName: String?, volume: android.os.storage.VolumeInfo?): Int {
        return basePackageManager.movePackage(packageName, volume)
    }

    /**
     * Current and candidate volume lookups for an app take the caller's ApplicationInfo as passed.
     */
    override fun getPackageCurrentVolume(app: android.content.pm.ApplicationInfo?): android.os.storage.VolumeInfo? {
        return basePackageManager.getPackageCurrentVolume(app)
    }

    override fun getPackageCandidateVolumes(app: android.content.pm.ApplicationInfo?): MutableList<android.os.storage.VolumeInfo>? {
        return basePackageManager.getPackageCandidateVolumes(app)
    }

    override fun movePrimaryStorage(volume: android.os.storage.VolumeInfo?): Int {
        return basePackageManager.movePrimaryStorage(volume)
    }

    /**
     * Primary-storage volume queries answer from the base manager and may return null.
     */
    override fun getPrimaryStorageCurrentVolume(): android.os.storage.VolumeInfo? {
        return basePackageManager.getPrimaryStorageCurrentVolume()
    }

    override fun getPrimaryStorageCandidateVolumes(): MutableList<android.os.storage.VolumeInfo>? {
        return basePackageManager.getPrimaryStorageCandidateVolumes()
    }

    /**
     * The verifier identity and the upgrade flag are read from the base manager.
     */
    override fun getVerifierDeviceIdentity(): android.content.pm.VerifierDeviceIdentity? {
        return basePackageManager.getVerifierDeviceIdentity()
    }

    override fun isUpgrade(): Boolean {
        return basePackageManager.isUpgrade()
    }

    /**
     * Cross-profile intent filters are added and cleared through the base manager, with the source
     * and target user ids unchanged.
     */
    override fun addCrossProfileIntentFilter(filter: android.content.IntentFilter?, sourceUserId: Int, targetUserId: Int, flags: Int) {
        return basePackageManager.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags)
    }

    override fun clearCrossProfileIntentFilters(sourceUserId: Int) {
        return basePackageManager.clearCrossProfileIntentFilters(sourceUserId)
    }

    /**
     * Both item-icon loaders use itemInfo and appInfo as the caller supplies them. The unbadged
     * variant also forwards directly.
     */
    override fun loadItemIcon(itemInfo: android.content.pm.PackageItemInfo?, appInfo: android.content.pm.ApplicationInfo?): android.graphics.drawable.Drawable? {
        return basePackageManager.loadItemIcon(itemInfo, appInfo)
    }

    override fun loadUnbadgedItemIcon(itemInfo: android.content.pm.PackageItemInfo?, appInfo: android.content.pm.ApplicationInfo?): android.graphics.drawable.Drawable? {
        return basePackageManager.loadUnbadgedItemIcon(itemInfo, appInfo)
    }

    /**
     * Availability and install reason for packageName are answered by the base manager.
     */
    override fun isPackageAvailable(packageName: String?): Boolean {
        return basePackageManager.isPackageAvailable(packageName)
    }

    override fun getInstallReason(packageName: String?, user: android.os.UserHandle?): Int {
        return basePackageManager.getInstallReason(packageName, user)
    }

    /**
     * The instant-app resolver-settings and installer components come from the base manager and
     * may be null.
     */
    override fun getInstantAppResolverSettingsComponent(): android.content.ComponentName? {
        return basePackageManager.getInstantAppResolverSettingsComponent()
    }

    override fun getInstantAppInstallerComponent(): android.content.ComponentName? {
        return basePackageManager.getInstantAppInstallerComponent()
    }

    /**
     * The instant-app Android id is looked up by the base manager for packageName and user.
     */
    override fun getInstantAppAndroidId(packageName: String?, user: android.os.UserHandle?): String? {
        return basePackageManager.getInstantAppAndroidId(packageName, user)
    }

    /**
     * The last forward: the dex module path and callback go to the base manager, which reports the
     * result through callback.
     */
    override fun registerDexModule(dexModulePath: String?, callback: android.content.pm.PackageManager.DexModuleRegisterCallback?) {
        return basePackageManager.registerDexModule(dexModulePath, callback)
    }
}
