package com.lemon.app

import com.lemon.app.delegate.cached
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class DelegatesTest {

    class Holder(private val seed: String) {
        var computed = 0
        /**
         * computed counts the initializer runs. An empty seed makes the initializer return null,
         * which checks that null is cached too.
         */
        var label: String? by cached<Holder, String?> { computed++; if (seed.isEmpty()) null else "$seed!" }
    }

    private fun failsWith(message: String, block: () -> Unit) {
        try {
            block()
        } catch (e: IllegalStateException) {
            assertEquals(message, e.message)
            return
        }
        throw AssertionError("expected: $message")
    }

    @Test
    fun lateInitValueIsReadOnlyAfterItsOneAssignment() {
        val context = AppContext()
        // The exact exception messages are asserted, so rewording them breaks this test.
        failsWith("appName is not initialized!") { context.appName }
        context.appName = "faceu"
        assertEquals("faceu", context.appName)
        failsWith("appName is already initialized!") { context.appName = "other" }
    }

    @Test
    fun cachedValueIsComputedOncePerReceiverAndCanBeReplaced() {
        val a = Holder("a")
        val b = Holder("b")
        assertEquals("a!", a.label)
        assertSame(a.label, a.label)
        assertEquals(1, a.computed)
        assertEquals("b!", b.label)

        // Setting replaces the cached value without running the initializer.
        a.label = "set"
        assertEquals("set", a.label)
        assertEquals(1, a.computed)

        val empty = Holder("")
        assertNull(empty.label)
        assertNull(empty.label)
        // Two reads of a null result cost one computation.
        assertEquals(1, empty.computed)
    }
}
