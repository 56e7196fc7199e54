package com.pelbetro.iworks.operation

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers of this area's tests: the worktop's app grid, taps by visible text, the WeChat hand-over. */
object OpDriver {

    /**
     * AppManager is a process-wide singleton that outlives Robolectric's per-test application: a
     * test after a login would start logged in. It is made again for this test's application, as
     * BaseApplication.onCreate makes it.
     */
    fun freshAppManager() {
        // The static instance field is set to null, so getInstance() below builds a new manager
        // for this test's application.
        val field = com.pelbetro.iworks.manager.AppManager::class.java.getDeclaredField("instance")
        field.isAccessible = true
        field.set(null, null)
        com.pelbetro.iworks.manager.AppManager.getInstance().init(RuntimeEnvironment.getApplication() as com.alnonor.frame.app.Application)
        com.pelbetro.iworks.manager.AppManager.getInstance().init()
    }

    /** Home -> Worktop tab -> the app tile named [name] in the all-apps grid (tapped as a user taps it). */
    fun openApp(home: HomeActivity, name: String) {
        // The worktop tab is switched to first. Until it has been shown, mLvAll may be missing,
        // and ?.let then treats the tile as not found.
        AppDriver.click(home, R.id.mLayoutWorktop)
        var tile: View? = null
        AppDriver.waitFor {
            tile = home.findViewById<ViewGroup>(R.id.mLvAll)?.let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) }
                    .firstOrNull { AppDriver.texts(it).contains(name) } }
            tile != null
        }
        (tile ?: throw AssertionError("no tile $name on the worktop")).performClick()
        AppDriver.settle(2)
    }

    /** The first visible view under [root] showing [text], or its nearest clickable parent, tapped. */
    fun clickText(root: View, text: String) {
        var v: View = find(root, text) ?: throw AssertionError("no view shows \"$text\"")
        // Climbs to the nearest clickable ancestor. If none is clickable, the topmost View is
        // clicked anyway, because its parent is no longer a View.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        AppDriver.settle(2)
    }

    fun find(root: View, text: String): View? {
        // An invisible or gone view hides its whole subtree. The text must be equal, not merely
        // contained as in Screens.row.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The page [index] of the screen's pager (its fragment's view), shown as a tap on its tab shows it. */
    fun page(activity: Activity, index: Int): View {
        val pager = activity.findViewById<android.support.v4.view.ViewPager>(R.id.mVpDisplay)
        // count > index: for index 2, the adapter must have at least 3 pages.
        AppDriver.waitFor { pager.adapter != null && pager.adapter!!.count > index }
        // Without smooth scrolling the page is current at once, so settle() does not have to wait
        // out an animation.
        pager.setCurrentItem(index, false)
        AppDriver.settle(2)
        // getItem must return the fragment the pager is showing; otherwise view is null and !!
        // throws.
        return (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(index).view!!
    }

    /** The text of the latest toast (ToastHelper shows its text in a view of its own). */
    fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.let { t ->
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: t.view?.let { AppDriver.texts(it).joinToString(" ") }
    }

    /**
     * Each text must equal [text] exactly; contains is applied to the list of texts.
     */
    fun shows(activity: Activity, text: String) = AppDriver.texts(activity.window.decorView).contains(text)

    /** WeChat's signing certificate as the WeChat SDK checks it before it hands a request over. */
    private const val WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"

    /**
     * The device has WeChat (package com.tencent.mm with its certificate), so the served WeChat SDK's
     * isWXAppInstalled/signature checks pass and the app goes on to IWXAPI.sendReq.
     */
    fun installWeChat() {
        // Signature(String) reads WECHAT_SIGNATURE as hex digits of the certificate's bytes.
        val info = PackageInfo()
        info.packageName = "com.tencent.mm"
        info.signatures = arrayOf(Signature(WECHAT_SIGNATURE))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    /**
     * The requests the app hands to the served WeChat SDK (IWXAPI.sendReq) with the SDK's answer:
     * AppManager's IWXAPI is wrapped so each call still goes to the real SDK object.
     */
    fun recordWeChat(): MutableList<Pair<com.tencent.mm.opensdk.modelbase.BaseReq, Boolean>> {
        val manager = com.pelbetro.iworks.manager.AppManager.getInstance()
        // Reading mWxApi creates the real SDK object if it has not been made yet. Every proxied
        // call goes to it.
        val real = manager.mWxApi
        val sent = mutableListOf<Pair<com.tencent.mm.opensdk.modelbase.BaseReq, Boolean>>()
        // args is null for methods with no parameters, so an empty array is passed instead.
        val api = java.lang.reflect.Proxy.newProxyInstance(com.tencent.mm.opensdk.openapi.IWXAPI::class.java.classLoader,
                arrayOf(com.tencent.mm.opensdk.openapi.IWXAPI::class.java)) { _, m, args ->
            val answer = m.invoke(real, *(args ?: arrayOf()))
            // A request is recorded only after the real call returns. If sendReq throws, nothing
            // is added.
            if (m.name == "sendReq") sent.add(args!![0] as com.tencent.mm.opensdk.modelbase.BaseReq to (answer as Boolean))
            answer
        } as com.tencent.mm.opensdk.openapi.IWXAPI
        // mWxApi is a by-lazy property whose Lazy sits in this field. An already-initialized
        // lazyOf(api) makes later reads return the wrapper.
        val field = com.pelbetro.iworks.manager.AppManager::class.java.getDeclaredField("mWxApi\$delegate")
        field.isAccessible = true
        field.set(manager, lazyOf(api))
        // The list is live and fills as requests go out. A manager made later by freshAppManager
        // is not wrapped.
        return sent
    }
}
