package com.example.ehsanullah.backgroundvideorecorder

import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.utils.GlobalUpdateVitals

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun manifestApplicationSetsUpSugarAndRunsOnce() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, GlobalUpdateVitals.getInstanceOfApplication())
        assertTrue(GlobalUpdateVitals.fetchFirstRun())
        assertFalse(GlobalUpdateVitals.fetchFirstRun())

        val settings = SettingsModel()
        settings.cameraSide = "front"
        settings.maxFileSizeLimit = 42
        settings.save()
        val read = SettingsModel.findById(SettingsModel::class.java, settings.id)
        assertEquals("front", read.cameraSide)
        assertEquals(42L, read.maxFileSizeLimit)
    }
}
