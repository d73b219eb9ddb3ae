package com.zenrefen.orkajs.wkaks

/** The view model's server calls go through the app's one network repository. */
typealias RepositoryAccept = app.repository.data.remote.recognition.PhotoBrowseFragment
