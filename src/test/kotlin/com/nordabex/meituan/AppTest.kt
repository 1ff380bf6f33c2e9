package com.nordabex.meituan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.GroupDetailActivity
import com.nordabex.meituan.activity.LoginActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.fragment.ContactFragment
import com.nordabex.meituan.fragment.MainFragment
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.greendao.manager.DatabaseDaoManager
import com.nordabex.meituan.testsupport.AppTestRunner
import com.nordabex.meituan.testsupport.TestServer
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.voice.MediaManager
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Drives the app as a user would, against the replacement server (fresh seed for each test). */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun freshServerAndGrants() {
        TestServer.restart()
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // A token dialog an earlier test's late answer left "showing" would keep this test's away.
        DialogHelper::class.java.getDeclaredField("noTokenDlg").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeSession() {
        // utilcode's activity list, MediaManager's player and the app's requests outlive the test:
        // a screen left open or an answer still on its way would act in the next test.
        settle()
        // The chats tab checks its chats' groups 3 s after it opens, from a thread that outlives the
        // test: with no chats left to check, it asks nothing in the next test.
        App.app?.mainActivity?.let { main ->
            MainFragment::class.java.getDeclaredField("mData").apply { isAccessible = true }.set(main.fragmentMain, ArrayList<Any>())
        }
        ActivityUtils.finishAllActivities()
        MediaManager.release()
        App.app?.logout()
        DatabaseDaoManager.clearDb()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until the server has had no request for a moment, so the answers on their way have landed. */
    fun settle() {
        var requests = -1
        idleUntil(2_000) { TestServer.log().size.let { n -> (n == requests).also { requests = n; Thread.sleep(100) } } }
        idle()
    }

    /** Idles the main looper (where the app's network and socket answers arrive) until [done]. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(10)
        }
        idle()
        return done()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Waits for the next activity the app starts and brings it up as Android would. */
    fun next(timeoutMs: Long = 10_000): Activity {
        var intent: Intent? = null
        idleUntil(timeoutMs) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertNotNull("no activity was started", intent)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<out Activity>
        return start(cls, intent)
    }

    /** The latest toast's text; utilcode's ToastUtils (the app's toasts) puts it in the toast's own view. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The texts of every toast the test has shown (another may follow the one a check waits for). */
    fun toasts(): List<String?> =
        shadowOf(app).shownToasts.map { it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    /** Taps the row at [position] once the list shows it. */
    fun clickItem(list: RecyclerView, position: Int) {
        row(list, position).performClick()
    }

    /** The views of type [cls] in this view's tree (e.g. a dialog's `window.decorView`). */
    fun <T : View> View.findViewsOf(cls: Class<T>): List<T> =
        (if (cls.isInstance(this)) listOf(cls.cast(this)) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findViewsOf(cls) } } ?: emptyList())

    /** Taps the view in this tree that shows [text] (a dialog's or a picker's button). */
    fun View.clickText(text: String) = findViewsOf(TextView::class.java).single { it.text.toString() == text }.performClick()

    /** The row at [position] of [list], once the list shows it (not a quick adapter's empty view). */
    fun row(list: RecyclerView, position: Int): View {
        var holder: RecyclerView.ViewHolder? = null
        // checked together, so a list that reloads meanwhile (and shows its empty view) does not count
        idleUntil {
            val rows = (list.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: list.adapter?.itemCount ?: 0
            if (rows > position && list.findViewHolderForAdapterPosition(position) == null) list.scrollToPosition(position)
            holder = list.findViewHolderForAdapterPosition(position)
                ?.takeIf { rows > position && it.itemViewType == list.adapter!!.getItemViewType(position) }
            holder != null
        }
        assertNotNull("no row $position: ${list.adapter?.itemCount} rows, ${list.childCount} shown, ${list.width}x${list.height}", holder)
        return holder!!.itemView
    }

    /** The view [id] of the dialog [activity] shows last (DialogPlus adds its views to the activity's content). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> dialogView(activity: Activity, id: Int): T = activity.window.decorView.findViewsOf(View::class.java).last { it.id == id } as T

    /** Hands this finished screen's result to [caller], which started it for a result, as Android does. */
    fun Activity.resultTo(caller: Activity) {
        assertTrue("screen did not finish", idleUntil { isFinishing })
        shadowOf(caller).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        idle()
    }

    /** The text of view [id] in [row]. */
    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The view showing [text] in a dialog on screen, once it shows (a loading tip may show over it). */
    fun inDialog(text: String): View {
        var view: View? = null
        assertTrue(text, idleUntil {
            view = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { it.window!!.decorView.findViewsOf(TextView::class.java) }
                .lastOrNull { it.text.toString() == text }
            view != null
        })
        return view!!
    }

    /** Taps the row or button showing [text] in the dialog on screen. */
    fun tapInDialog(text: String) {
        var view = inDialog(text)
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    /** Shows the main screen's tab [index] (0 chats, 1 contacts, 2 moments, 3 mine). */
    fun MainActivity.tab(index: Int): Fragment {
        mViewPager.setCurrentItem(index, false)
        idle()
        // Mine's entries act on the user it loads (member/details) once that shows
        if (index == 3) idleUntil { (fragmentMine as MineFragment).tv_name.text.isNotEmpty() }
        return listOf(fragmentMain, fragmentContact, fragmentCircles, fragmentMine)[index]
    }

    /** Contacts tab → the friend at [position] (after 新朋友 and 黑名单) → the friend's profile. */
    fun MainActivity.openContact(position: Int): UserInfoActivity {
        val contacts = tab(1) as ContactFragment
        val row = row(contacts.recycleView, position)
        // the list reloads when the chats' group check updates a friend; a tap meanwhile misses
        assertTrue("friends", idleUntil { contacts.mData.size > position })
        row.performClick()
        val profile = next() as UserInfoActivity
        assertTrue(idleUntil { profile.btn_msg.visibility == View.VISIBLE })
        return profile
    }

    /** The group chat's title-bar button → its details, once loaded (their buttons act only from then on). */
    fun ChatActivity.groupDetails(): GroupDetailActivity {
        mTopBar.findViewById<View>(R.id.topbar_right_view).performClick()
        val details = next() as GroupDetailActivity
        assertTrue("group details", idleUntil { details.tv_group_name.text.isNotEmpty() })
        return details
    }

    /** Logs in through the password screen, as a seeded user would, and returns the main screen. */
    fun loginAs(mobile: String, password: String): MainActivity {
        val login = start(LoginActivity::class.java)
        login.et_phone.setText(mobile)
        login.et_pwd.setText(password)
        login.checkbox.isChecked = true
        login.btn_login.performClick()
        return next() as MainActivity
    }
}
