/*
 * Runs the tasks of CardRecognitionViewModel against its DAO under Robolectric and checks what
 * each task publishes. await idles the main looper up to 500 times, 20 ms apart (about 10
 * seconds), and returns the first non-null value. The record test depends on order: three keyed
 * inserts yield ids 1 to 3, and a fourth key reports through saveResult. Row 2 is then queried,
 * renamed and deleted.
 */
package com.zenrefen.orkajs.wkaks

import android.os.Looper
import androidx.lifecycle.LiveData
import app.data.db.entity.FileEntry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CardRecognitionViewModelTest {

    private val vm = CardRecognitionViewModel()

    /** The field is read anew each time: the tasks swap in a fresh LiveData before their work. */
    private fun <T> await(field: () -> LiveData<T>): T {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            field().value?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing published")
    }

    @Test
    fun cardTypesAndFunctionLists() {
        vm.getCardType()
        val cards = await { vm.cardTypes }
        // Nine card types come back, and only 银行卡 is selected.
        assertEquals(9, cards.size)
        assertEquals(listOf("银行卡"), cards.filter { it.isSelected }.map { it.name })

        // Each pair is (again, type). The expected lists show that again 0 returns the whole list.
        // With again 1, only the entry at index type is returned, and type 5 gives an empty list.
        val lists = listOf(0 to 2, 1 to 0, 1 to 1, 1 to 2, 1 to 5).map { (again, type) ->
            vm.getFuncationData(again, type)
            await { vm.funcTypes }
        }
        assertEquals(
            listOf(listOf("", "证件扫描", "拍图识字"), listOf(""), listOf("证件扫描"), listOf("拍图识字"), emptyList()),
            lists
        )
    }

    @Test
    fun recordsInsertQueryUpdateDeleteReachTheDaoAndPublishTheirEvents() {
        val ids = listOf("save_id_insert", "complate_insert_flod", "save_tensile_insert").map { key ->
            vm.save(FileEntry().apply { name = key }, key)
            await { vm.insertLiveData }
        }
        // Ids 1 to 3 hold only if the table starts empty for this test.
        assertEquals(listOf(1L, 2L, 3L), ids)

        vm.save(FileEntry().apply { name = "other" }, "save_insert")
        assertEquals("save_insert", await { vm.saveResult })
        // The "save_insert" key reports through saveResult and leaves insertLiveData null. Its row
        // is still stored, making four.
        assertNull(vm.insertLiveData.value)
        assertEquals(4, runBlocking { vm.photoDao.queryAll() }.size)

        vm.query(2)
        val entry = await { vm.queryLiveData }!!
        assertEquals("complate_insert_flod", entry.name)

        entry.name = "renamed"
        vm.update(entry, "complate_update_fold")
        assertEquals("complate_update_fold", await { vm.saveResult })
        // The rename is read back directly from the DAO rather than through queryLiveData.
        assertEquals("renamed", runBlocking { vm.photoDao.query(2) }!!.name)

        vm.delete(entry, "complate_deleta_fifle")
        assertEquals("complate_deleta_fifle", await { vm.saveResult })
        assertNull(runBlocking { vm.photoDao.query(2) })
    }
}
