package app.panel.config.di

// The panel components PanelConfigBlock registers as Koin singletons. The code asks nothing of
// them beyond being created once each.

class PanelItemStore

class PanelItemMapper

class PanelStateHolder

class PanelItemRepository

class PanelConfig
