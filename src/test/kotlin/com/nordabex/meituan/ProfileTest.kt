/*
 * Covers the Mine tab as alice: reading the profile, changing the nickname under its input rules,
 * uploading a new avatar through the image picker, and decoding the personal QR card. Changes are
 * checked on screen and against the user record cached in shared preferences, which cachedUser
 * reads.
 */
package com.nordabex.meituan

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.EditText
import android.widget.GridView
import com.alibaba.fastjson.JSON
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lcw.library.imagepicker.activity.ImagePickerActivity
import com.nordabex.meituan.activity.MyQrCodeActivity
import com.nordabex.meituan.fragment.MineFragment
import com.nordabex.meituan.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** The Mine tab: profile, nickname, avatar and the QR card. */
class ProfileTest : AppTest() {
    private fun openMine(): MineFragment {
        val mine = loginAs("13800000001", "alice123").tab(3) as MineFragment
        // The name loads asynchronously, so the tab is returned only once it shows.
        assertTrue(idleUntil { mine.tv_name.text == "爱丽丝" })
        return mine
    }

    /**
     * The cached user is stored as a JSON string under the USER key.
     */
    private fun cachedUser() = JSON.parseObject(SharedPreferenceUtils.getParam(app, SharedPreferenceUtils.USER))

    /** Types [text] into the nickname dialog and confirms it. */
    private fun confirmNickname(mine: MineFragment, text: String): Dialog {
        mine.ll_my_info.performClick()
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_input).setText(text)
        dlg.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        return dlg
    }

    @Test
    fun seeMyProfile() {
        val mine = openMine()
        assertEquals("账号:alice01", mine.tv_phone.text.toString())
        assertEquals("QQ:10001", mine.tv_qq.text.toString())
    }

    @Test
    fun changeNickname() {
        val mine = openMine()
        val dlg = confirmNickname(mine, "小爱")
        assertTrue(idleUntil { mine.tv_name.text == "小爱" })
        assertTrue(!dlg.isShowing)
        assertEquals("小爱", cachedUser().getString("nickname"))
    }

    @Test
    fun nicknameMustBeTwoToFourChineseCharacters() {
        val mine = openMine()
        // An empty name, a five-character name and Latin letters are each refused with a toast
        // while the dialog stays open; dismissing it lets the next round open a fresh one.
        for ((input, tip) in listOf("" to "不能为空", "爱丽丝丝丝" to "昵称只能数据2-4个汉字", "alice" to "昵称只能数据2-4个汉字")) {
            val dlg = confirmNickname(mine, input)
            assertEquals(tip, toast())
            assertTrue(dlg.isShowing)
            dlg.dismiss()
        }
        idle()
        // The original name is still shown after all three refusals.
        assertEquals("爱丽丝", mine.tv_name.text.toString())
    }

    @Test
    fun changeAvatar() {
        // The picture the user picks lies in the shared storage's camera folder, where the picker looks.
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/me.png")
        photo.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val mine = openMine()
        mine.img_photo.performClick()
        val picker = next() as ImagePickerActivity
        val grid = picker.window.decorView.findViewsOf(GridView::class.java).single()
        grid.performItemClick(null, 0, 0)
        // Picking one image finishes the picker at once, with no confirm step.
        assertTrue(picker.isFinishing)
        // Delivers the picker's result to the Mine tab's activity, which started the picker.
        shadowOf(mine.activity).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The avatar URL points at the local server once the upload has finished.
        assertTrue(idleUntil { cachedUser().getString("avatar").orEmpty().startsWith("http://127.0.0.1") })
        // The server holds the compressed copy (a JPEG), not the picked PNG.
        val stored = URL(cachedUser().getString("avatar")).readBytes()
        // 0xFF 0xD8 are the JPEG start-of-image bytes.
        assertEquals(0xFF.toByte(), stored[0])
        assertEquals(0xD8.toByte(), stored[1])
    }

    @Test
    fun showMyQrCard() {
        val mine = openMine()
        mine.ll_qr_code.performClick()
        val card = next() as MyQrCodeActivity
        assertEquals("alice01", card.tv_name.text.toString())
        val qr = (card.img_qr.drawable as BitmapDrawable).bitmap
        // The QR bitmap's pixels are read out for ZXing's QRCodeReader.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        // What the scanner side (MainActivity, SearchUserActivity) reads: the prefix, qr_type and friend_id.
        assertTrue(text.startsWith("meituan:"))
        // substring(8) drops the 8-character prefix, leaving the JSON body.
        val model = JSON.parseObject(text.substring(8))
        assertEquals("user", model.getString("qr_type"))
        // friend_id is alice's user id, 1, as a string.
        assertEquals("1", model.getString("friend_id"))
    }
}
