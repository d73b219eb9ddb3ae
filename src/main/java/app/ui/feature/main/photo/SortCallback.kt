package app.ui.feature.main.photo

/** Opens the sort menu once at a time: busy until SortMenuAction has shown the dialog. */
class SortCallback(private val listener: SortClickListener) : () -> Unit {
    override fun invoke() {
        if (listener.fragment.sortBusy) return
        listener.fragment.sortBusy = true
        SortMenuAction(listener.fragment).onAction()
    }
}
