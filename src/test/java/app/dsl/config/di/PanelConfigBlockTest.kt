/*
 * Checks that the Koin container started during app creation resolves each of the five panel
 * classes to one shared instance, so repeated get calls return the same object.
 */
package app.dsl.config.di

import app.panel.config.di.PanelConfig
import app.panel.config.di.PanelItemMapper
import app.panel.config.di.PanelItemRepository
import app.panel.config.di.PanelItemStore
import app.panel.config.di.PanelStateHolder
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelConfigBlockTest {

    @Test
    fun appStartsKoinWithOneInstanceOfEachPanelClass() {
        // the App's onCreate (run by Robolectric) starts Koin with PanelConfigBlock.definitions
        val koin = GlobalContext.get()
        // assertSame compares identity, so a definition that built a new object on every get would
        // fail here.
        assertSame(koin.get<PanelItemStore>(), koin.get<PanelItemStore>())
        assertSame(koin.get<PanelItemMapper>(), koin.get<PanelItemMapper>())
        assertSame(koin.get<PanelStateHolder>(), koin.get<PanelStateHolder>())
        assertSame(koin.get<PanelItemRepository>(), koin.get<PanelItemRepository>())
        assertSame(koin.get<PanelConfig>(), koin.get<PanelConfig>())
    }
}
