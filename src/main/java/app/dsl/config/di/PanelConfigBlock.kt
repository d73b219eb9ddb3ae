/*
 * Defines a Koin module that supplies one shared instance each of the panel store, mapper, state
 * holder, repository and config, all built without constructor arguments.
 */
package app.dsl.config.di

import app.panel.config.di.PanelConfig
import app.panel.config.di.PanelItemMapper
import app.panel.config.di.PanelItemRepository
import app.panel.config.di.PanelItemStore
import app.panel.config.di.PanelStateHolder
import org.koin.core.module.Module
import org.koin.dsl.module

object PanelConfigBlock {
    // Registers each panel component as a singleton in the Koin module
    val definitions: Module = module {
        // Koin creates each singleton lazily on its first lookup, so the order of these lines has
        // no effect.
        single { PanelItemStore() }
        single { PanelItemMapper() }
        single { PanelStateHolder() }
        single { PanelItemRepository() }
        single { PanelConfig() }
    }
}
