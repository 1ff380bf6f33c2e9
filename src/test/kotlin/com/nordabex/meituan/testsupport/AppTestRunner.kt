/*
 * Runs tests under Robolectric with the test-support and server packages loaded outside its
 * sandbox, so every test class shares one server object.
 */
package com.nordabex.meituan.testsupport

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/** Robolectric with the replacement server started before the app's classes load. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        // Touching TestServer starts the server while the runner is built, before the app's
        // classes load.
        TestServer.log()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.nordabex.meituan.testsupport")
            .doNotAcquirePackage("replacement")
            .build()
}
