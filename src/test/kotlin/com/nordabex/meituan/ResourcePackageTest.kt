package com.nordabex.meituan

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcePackageTest {
    @Test
    fun appResourcesLoad() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.nordabex.meituan", app.packageName)
        assertEquals(app.getString(R.string.app_name), app.applicationInfo.loadLabel(app.packageManager).toString())
    }
}
