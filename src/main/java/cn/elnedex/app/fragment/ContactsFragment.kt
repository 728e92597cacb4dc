/*
 * Shows the phone's contacts in a refreshable list with a letter side bar that jumps to a section.
 * The first load and each pull-to-refresh go to the base class's contacts permission check.
 * readContacts starts a ContactsResolver, which reports back through MyHandler. The handler
 * refills mListContact, the one list both the adapter and the title decoration read, and
 * showContacts then shows the list or an empty view.
 */
package cn.elnedex.app.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.R
import cn.elnedex.app.adapter.ContactAdapter
import cn.elnedex.app.base.PermissionFragment
import cn.elnedex.app.contacts.ContactsResolver
import cn.elnedex.app.interfaces.IResolver
import cn.elnedex.app.model.ContactModel
import cn.elnedex.app.view.TitleItemDecoration

import com.blankj.utilcode.util.GsonUtils

import kotlinx.android.synthetic.main.fragment_contacts.*

import java.lang.ref.WeakReference

/**
 * 通讯录
 */
class ContactsFragment : PermissionFragment(), SwipeRefreshLayout.OnRefreshListener {


    override fun getLayoutId(): Int = R.layout.fragment_contacts

    private lateinit var mAdapter: ContactAdapter
    private val mListContact: MutableList<ContactModel> = mutableListOf()
    private lateinit var mContactsResolver: IResolver
    private lateinit var mHandler: MyHandler
    override fun initData(bundle: Bundle?) {
        mTitle = getString(R.string.tab_contact)
        mAdapter = ContactAdapter(null)
        // i is an adapter position. It matches mListContact because showContacts hands that same
        // list to the adapter. The tap stores the contact's first phone in number, then places the
        // call.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            number = mListContact[i].phones[0]
            callNumber()
        }
        // Created in initData so it exists before any readContacts call passes it to the resolver.
        // Handler() with no looper binds to the thread that builds it.
        mHandler = MyHandler(this)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        tv_title.text = mTitle
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.adapter = mAdapter
        // The decoration keeps a reference to mListContact, so the list must be refilled in place,
        // never swapped for a new one.
        recycler_view.addItemDecoration(TitleItemDecoration(mActivity, mListContact))

        swipe_refresh_layout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        swipe_refresh_layout.setOnRefreshListener(this)
        // letter[0] is the letter as the Char the adapter compares. -1 means no contact is under
        // that letter, and the list stays where it is.
        wave_side_bar.setOnTouchLetterChangeListener { letter: String ->
            val position: Int = mAdapter.getPositionForSection(letter[0]) // 获取该字母在列表中的位置
            if (position != -1) {
                val layoutManager: LinearLayoutManager =
                        recycler_view.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    override fun doBusiness() {
        onRefresh()
    }

    override fun onRefresh() {
        checkContactsPermission()
    }

    override fun readContacts() {
        // Turns the spinner on here; only the completion message in MyHandler turns it off.
        setRefreshing(true)
        // Each refresh builds a new resolver that posts its result to the same handler.
        mContactsResolver = ContactsResolver(mActivity, mHandler)
        mContactsResolver.readData()
    }

    /**
     * A nested class, not inner, so the handler holds the fragment only through the WeakReference
     * below. A pending message therefore does not keep the fragment alive.
     */
    class MyHandler(fragment: ContactsFragment) : Handler() {
        private val mFragment: WeakReference<ContactsFragment> = WeakReference<ContactsFragment>(fragment)
        override fun handleMessage(msg: Message) {
            // A fragment already collected has no list left to fill.
            val fragment = mFragment.get() ?: return
            when (msg.what) {
                // 联系人读取完成
                100001 -> {
                    fragment.setRefreshing(false)
                    // obj carries the list read by the resolver. The cast is unchecked. It is
                    // copied into mListContact, the list the title decoration reads.
                    fragment.mListContact.run { clear(); addAll(msg.obj as List<ContactModel>) }
                    fragment.showContacts()
                }
            }
            // Handler's own handleMessage is a no-op, so this only passes the message on.
            super.handleMessage(msg)
        }

    }

    fun showContacts() {
        // The list is never null, so this branch is taken only when the read returned no contacts.
        if (!mListContact.isNullOrEmpty()) {
            log(GsonUtils.toJson(mListContact))
            mAdapter.setNewData(mListContact)
        } else {
            showEmpty()
        }

    }

    private fun showEmpty() {
        // Clears old rows first, so the empty view takes their place.
        mAdapter.setNewData(null)
        val emptyView = mInflater.inflate(
                R.layout.include_no_data, recycler_view.parent as ViewGroup,
                false
        )
        mAdapter.setEmptyView(emptyView)
    }

    private fun setRefreshing(refreshing: Boolean) {
        // Posted to the view's queue so the change still applies when called before layout, as on
        // the first load from doBusiness.
        swipe_refresh_layout.post { swipe_refresh_layout.isRefreshing = refreshing }
    }

    companion object {

        @JvmStatic
        fun newInstance(): ContactsFragment {
            return ContactsFragment()
        }
    }
}
