// Part of the host stand-in: where it ends each test. Robolectric resets every shadow provider as a test
// ends, before the next test's setup; this one has no shadows and ends the test's screens there.
package com.selrevio.host

import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider

class EndOfTestHook : ShadowProvider {
    override fun reset(classTracker: ClassTracker?) = Host.end()
    override fun getProvidedPackageNames(): Array<String> = emptyArray()
    override fun getShadows(): Collection<Map.Entry<String, String>> = emptyList()
}
