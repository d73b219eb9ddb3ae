package app.repository.install.source

/** The data source of InstallAppViewModel, which keeps none of it. */
class InstallAppRepository
