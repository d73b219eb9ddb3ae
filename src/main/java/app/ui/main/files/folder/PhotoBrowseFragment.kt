/*
 * Holds the browsing state of a three-level folder tree and drives one FileEntryAdapter from it.
 * Pages points at the list of the level shown, and the adapter is given that same list, so sorting
 * or checking Pages shows after the next notify. Records arrive through the view model's fileList,
 * which resets the view to level 0 and re-sorts; onResume asks for them again when the refresh
 * flag is set. The listener classes built in onViewCreated reach this state through the
 * companion's getters and setters and through the open and set methods. Select mode and search are
 * switched by showing and hiding layout groups.
 */
package app.ui.main.files.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.db.entity.FileEntry
import app.dialog.feature.main.SortDialog
import app.dialog.main.main.ConfirmDialog
import app.ui.feature.main.photo.NameComparator
import app.ui.feature.main.photo.SearchClickListener
import app.ui.feature.main.photo.SizeComparator
import app.ui.feature.main.photo.SortClickListener
import app.ui.main.main.photo.RemoveItemsTask
import app.ui.main.main.photo.RequestClickListener
import app.view.dialog.input.InputDialog
import com.tj.scan.cuteclaw.R
import com.zenrefen.orkajs.wkaks.CardRecognitionViewModel
import common.core.util.tools.SpHelper
import scanapp.widget.view.dialog.LoadingDialog

/**
 * The documents library, shown in MainActivity: folders in three levels (0: the stored records,
 * 1: a record's children in its childJson, 2: a child's children), new folder, open folder or
 * document, back a level, six sort orders, search, select and delete.
 *
 * [Pages] is the list of the level shown: [folderDatas], [childDatas] or [childTwoDatas] itself.
 */
class PhotoBrowseFragment : Fragment() {

    val fileManager: CardRecognitionViewModel by lazy { ViewModelProvider(this)[CardRecognitionViewModel::class.java] }
    val photoAdapter = FileEntryAdapter()

    var folderDatas: MutableList<FileEntry> = ArrayList()
    var childDatas: MutableList<FileEntry> = ArrayList()
    var childTwoDatas: MutableList<FileEntry> = ArrayList()
    /**
     * Starts as the same list as folderDatas. Reassigning folderDatas leaves Pages on the old list
     * until Pages is set again, which is why the observer sets both.
     */
    var Pages: MutableList<FileEntry> = folderDatas
    /**
     * Holds 0, 1 or 2. backLevel lowers it by one, and refreshTopBar reads it to pick the title
     * and which buttons show.
     */
    var currentLevel = 0
    /** The level-0 folder opened, and the level-1 folder opened in it. */
    var currentFolderIndex = 0
    /**
     * The index of the opened level-1 folder within childDatas; refreshTopBar reads that folder's
     * name at level 2.
     */
    var childPosition = 0

    /** Sort type 0/1 name, 2/3 size, 4/5 time (4 newest first, the default). */
    var sortType = 4
    /**
     * When false, applySort reverses the comparator, so the default type 4 with false puts the
     * largest time first.
     */
    var sortAscending = false
    /**
     * SortCallback sets this before opening the menu and ignores taps while it is true, so it must
     * be cleared again before the menu can reopen.
     */
    var sortBusy = false
    var sortEntry: SortDialog? = null
    var folderDialog: InputDialog? = null
    var progressDialog: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_documents, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rv_files)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = photoAdapter
        photoAdapter.itemClickHandler = BrowseCallback(this)
        // The adapter hands on a data index, which is also an index into Pages because the adapter
        // is given Pages itself.
        photoAdapter.onLongClick = { enterEditMode(it) }
        view.findViewById<View>(R.id.iv_add_fold).setOnClickListener(CreateFolderAction(this))
        view.findViewById<View>(R.id.iv_sort).setOnClickListener(SortClickListener(this))
        view.findViewById<View>(R.id.iv_search).setOnClickListener(SearchClickListener(this))
        view.findViewById<View>(R.id.tv_back_level).setOnClickListener { backLevel() }
        view.findViewById<View>(R.id.tv_search_cancel).setOnClickListener { closeSearch() }
        // Each edit goes to the adapter's query setter, which re-filters and redraws the list.
        view.findViewById<EditText>(R.id.et_search_content).doAfterTextChanged { photoAdapter.query = it?.toString() ?: "" }
        // The filter holds only while the search bar shows (the item, edit and delete listeners hide it).
        val search = view.findViewById<View>(R.id.ly_search)
        // Runs on every layout pass. The non-empty check keeps the query setter's full redraw from
        // firing on every layout once the query is already empty.
        search.viewTreeObserver.addOnGlobalLayoutListener {
            if (search.visibility != View.VISIBLE && photoAdapter.query.isNotEmpty()) photoAdapter.query = ""
        }
        view.findViewById<View>(R.id.tv_edit_cancel).setOnClickListener { exitEditMode() }
        view.findViewById<View>(R.id.tv_select_all).setOnClickListener {
            // If every item is checked, all are unchecked; otherwise all are checked. On an empty
            // list all() is true, so nothing changes.
            val all = Pages.all { it.isCheck }
            Pages.forEach { it.isCheck = !all }
            photoAdapter.notifyDataSetChanged()
        }
        // Files first (while the checks are still set), then the records.
        view.findViewById<View>(R.id.tv_delete).setOnClickListener { v ->
            ConfirmDialog(requireActivity(), "确定删除选中的文档吗？") {
                // The loading dialog appears only when at least one checked entry is a document
                // rather than a folder.
                if (Pages.any { it.isCheck && !it.isFolder }) {
                    progressDialog = LoadingDialog(requireActivity()).also { it.show(childFragmentManager) }
                }
                RequestClickListener(this).onClick(v)
                RemoveItemsTask(this).execute()
            }.show()
        }
        fileManager.fileList.observe(viewLifecycleOwner) { records ->
            folderDatas = records.toMutableList()
            Pages = folderDatas
            currentLevel = 0
            refreshTopBar()
            // Sorts the new top list before updateData hands it to the adapter, so it is first
            // drawn in order.
            applySort(this)
            photoAdapter.updateData(Pages)
        }
        fileManager.queryAll()
    }

    override fun onResume() {
        super.onResume()
        // A saved or renamed document sets "isrefresh"; the list is read again.
        if (SpHelper.getBoolean("isrefresh")) {
            // The flag is cleared before the query, so one set flag causes one reload.
            SpHelper.put("isrefresh", false)
            fileManager.queryAll()
        }
    }

    /**
     * openFolder, openChildFolder, setFolderItems and setFileItems only record an index or swap
     * Pages. They change neither currentLevel nor the adapter's data.
     */
    fun openFolder(position: Int) {
        currentFolderIndex = position
    }

    fun openChildFolder(position: Int) {
        childPosition = position
    }

    fun setFolderItems(items: MutableList<FileEntry>) {
        childDatas = items
        Pages = childDatas
    }

    fun setFileItems(items: MutableList<FileEntry>) {
        childTwoDatas = items
        Pages = childTwoDatas
    }

    private fun backLevel() {
        // At level 0 nothing changes, but the top bar and the list are still redrawn.
        if (currentLevel == 2) {
            currentLevel = 1
            Pages = childDatas
        } else if (currentLevel == 1) {
            currentLevel = 0
            Pages = folderDatas
        }
        refreshTopBar()
        photoAdapter.updateData(Pages)
    }

    /** Back button and new-folder button by level, and the opened folder's name as title. */
    fun refreshTopBar() {
        val view = requireView()
        view.findViewById<View>(R.id.tv_back_level).visibility = if (currentLevel > 0) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.iv_add_fold).visibility = if (currentLevel < 2) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_files_title).text = when (currentLevel) {
            0 -> "我的文档"
            // Level 1 reads folderDatas at currentFolderIndex, so that index has to point at the
            // folder being shown.
            1 -> folderDatas[currentFolderIndex].name
            else -> childDatas[childPosition].name
        }
    }

    /**
     * Maps a record's type number to its label. Any number not listed, such as 6 or 7, gets the
     * default label.
     */
    fun typeName(type: Int): String = when (type) {
        1 -> "证件扫描"
        2 -> "红酒识别"
        3 -> "拍图识字"
        4 -> "试卷分析"
        5 -> "营业执照核验"
        8 -> "地标识别"
        9 -> "添加水印"
        else -> "文档扫描"
    }

    private fun enterEditMode(index: Int) {
        photoAdapter.setSelectMode(true)
        // This comes after setSelectMode because entering select mode clears every check first;
        // the pressed item is then checked as the first selection.
        Pages[index].isCheck = true
        showBars(top = false, file = true)
    }

    fun exitEditMode() {
        photoAdapter.setSelectMode(false)
        showBars(top = true, file = false)
    }

    private fun closeSearch() {
        // Clearing the text sets the adapter's query to empty through the text listener, so the
        // whole list shows again.
        requireView().findViewById<EditText>(R.id.et_search_content).setText("")
        requireView().findViewById<View>(R.id.iv_search).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<View>(R.id.ly_top).visibility = View.VISIBLE
    }

    private fun showBars(top: Boolean, file: Boolean) {
        val view = requireView()
        view.findViewById<View>(R.id.ly_top).visibility = if (top) View.VISIBLE else View.GONE
        // The search bar is hidden in both modes, and the layout listener then clears any query
        // left over.
        view.findViewById<View>(R.id.ly_search).visibility = View.GONE
        view.findViewById<View>(R.id.ly_top_file).visibility = if (file) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.ly_buttom_action).visibility = if (file) View.VISIBLE else View.GONE
    }

    companion object {
        fun getItems(fragment: PhotoBrowseFragment) = fragment.Pages
        fun getDatas(fragment: PhotoBrowseFragment) = fragment.folderDatas
        fun getChildDatas(fragment: PhotoBrowseFragment) = fragment.childDatas
        fun getLevel(fragment: PhotoBrowseFragment) = fragment.currentLevel
        fun getCurrentIndex(fragment: PhotoBrowseFragment) = fragment.currentFolderIndex
        fun getAdapter(fragment: PhotoBrowseFragment) = fragment.photoAdapter
        fun getViewModel(fragment: PhotoBrowseFragment) = fragment.fileManager
        fun getFolderDialog(fragment: PhotoBrowseFragment) = fragment.folderDialog
        fun setFolderDialog(fragment: PhotoBrowseFragment, dialog: InputDialog) {
            fragment.folderDialog = dialog
        }
        fun getSortEntry(fragment: PhotoBrowseFragment) = fragment.sortEntry
        fun setSortEntry(fragment: PhotoBrowseFragment, dialog: SortDialog) {
            fragment.sortEntry = dialog
        }
        fun getSortType(fragment: PhotoBrowseFragment) = fragment.sortType
        fun setSortType(fragment: PhotoBrowseFragment, type: Int) {
            fragment.sortType = type
        }
        fun setSortAscending(fragment: PhotoBrowseFragment, ascending: Boolean) {
            fragment.sortAscending = ascending
        }
        fun setSortBusy(fragment: PhotoBrowseFragment, busy: Boolean) {
            fragment.sortBusy = busy
        }

        /**
         * Only type 4 counts here. The direction of a sort comes from sortAscending, not from the
         * type number.
         */
        fun isNewestFirst(fragment: PhotoBrowseFragment) = fragment.sortType == 4

        /** Sorts the shown list in place by the sort type and direction. */
        fun applySort(fragment: PhotoBrowseFragment) {
            // Each comparator covers two types, because the type is halved: 0 and 1 sort by name,
            // 2 and 3 by size, and 4, 5 or higher by time (for example, 5 / 2 = 2).
            val comparator: Comparator<FileEntry> = when (fragment.sortType / 2) {
                0 -> NameComparator()
                1 -> SizeComparator()
                else -> compareBy { it.time }
            }
            // sortWith sorts in place. The adapter holds this same list, so the notify on the next
            // line shows the new order.
            fragment.Pages.sortWith(if (fragment.sortAscending) comparator else comparator.reversed())
            fragment.photoAdapter.notifyDataSetChanged()
        }
    }
}
