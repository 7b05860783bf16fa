/*
 * Shows a two-column grid of replay videos for one category and loads them page by page. initViews
 * reads the category and view-count flag from the host activity's intent, builds the adapter and
 * an EndlessScrollListener, then fetches the first page; later pages are requested when scrolling
 * reaches the end. The paging cursor is the start_time and value of the last video received, kept
 * in lastStartTime and lastValue and sent with the next fetchReplayCollection call. A shimmer
 * covers the first load and a progress view covers later loads, and both are hidden on every
 * response. initViews touches synthetic view references, so it runs from onViewCreated.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.viewmodel.ReplayLiveVideoViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.ReplayViewModel
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.EndlessScrollListener
import com.qualaro.robin.kotlin.replay.adapter.ReplayCollectionAdapter
import kotlinx.android.synthetic.main.fragment_replay_collection.*

class ReplayCollectionFragment : Fragment(), LifecycleObserver {

    // Built on first use and scoped to this fragment; requireContext means first access needs the
    // fragment attached.
    private val viewModel by lazy {
        ViewModelProvider(this, ReplayLiveVideoViewModelFactory(requireContext())).get(ReplayViewModel::class.java)
    }
    // Created in initViews, and loadReplayVideos dereferences it with !!, so no page can load
    // before initViews.
    var adapter: ReplayCollectionAdapter? = null
    private var endlessScrollListener: EndlessScrollListener? = null
    // Empty requests the first page; after each non-empty success it holds the last video's
    // start_time as text.
    var lastStartTime: String = ""
    var lastValue: String = ""
    private var category: String = ""
    private var aspectRatio: Float = 1.5F
    private var showViewCount: Boolean = true
    // Stays -1 until the first successful page, then holds the last video's start_time as an Int.
    var lastStartTimeSeconds=-1

    private fun loadReplayVideos() {
        try {
            // The progress view is shown only for later pages; the first page uses the shimmer
            // instead.
            if(lastStartTime.isNotEmpty()){
                rll_progress.visibility = View.VISIBLE
            }
            // Read before the request so new items go after the current ones: with 20 items and 10
            // received, positions 20 to 29 are inserted.
            val totalItemCount: Int = adapter!!.itemCount
            viewModel.fetchReplayCollection(this.category, lastStartTime, lastValue,
                    onReplayCollectionSuccess = { response ->
                        val status = response.status
                        if (status.contains("success") && response.videos!!.isNotEmpty()) {
                            hideShimmer()
                            rll_progress.visibility = View.GONE
                            // Moves the cursor to the last video of this page so the next request
                            // continues after it.
                            lastStartTime = response.videos!![response.videos!!.size - 1].start_time.toString()
                            lastValue = response.videos!![response.videos!!.size - 1].value.toString()
                            adapter!!.items.addAll(response.videos!!)
                            adapter!!.notifyItemRangeInserted(totalItemCount, response.videos!!.size)
                            lastStartTimeSeconds = response.videos!![response.videos!!.size - 1].start_time!!.toInt()
                        } else {
                            hideShimmer()
                            rll_progress.visibility = View.GONE
                            // On a first page, or when the last start time was zero, a failed or
                            // empty response leaves the list as it is, with no message; otherwise
                            // the message is shown and the screen closes on OK.
                            if(lastStartTime.isNotEmpty() && lastStartTimeSeconds!=0){
                                CommonUtils.showMessageDialog(requireActivity(), response.message!!, requireActivity().getString(R.string.alert_positive_ok)) {
                                    requireActivity().finish()
                                }
                            }
                        }
                    }, errorBlock = {
                hideShimmer()
                rll_progress.visibility = View.GONE
                if(it.message== "NO INTERNET CONNECTION"){
                    CommonUtils.showNoInternetDialog(requireActivity()) {
                        loadReplayVideos()
                    }
                }
            })
        } catch (ex: Exception) {
            // Reached when issuing the request throws, for example if the adapter is still null.
            rll_progress.visibility = View.GONE
            ex.printStackTrace()
        }
    }

    private fun hideShimmer() {
        shimmer_view.visibility = View.GONE
        shimmer_view.stopShimmer()
    }

    private fun showShimmer() {
        shimmer_view.visibility = View.VISIBLE
        shimmer_view.startShimmer()
    }

    fun initViews() {
        try {
            // Missing extras leave the defaults: an empty category and view counts shown.
            if (requireActivity().intent.hasExtra("replayCategory")) {
                this.category = requireActivity().intent.getStringExtra("replayCategory")!!
            }

            if (requireActivity().intent.hasExtra("isViewsCountEnabled")) {
                this.showViewCount = requireActivity().intent.getBooleanExtra("isViewsCountEnabled", true)
            }
            val mLayoutManager = GridLayoutManager(requireContext(), 2)
            rvReplay.layoutManager = mLayoutManager
            // Loads the next page when the list is scrolled to its end
            endlessScrollListener = EndlessScrollListener(mLayoutManager) { _, _, _ ->
                loadReplayVideos()
            }
            // The adapter gets showViewCount after the intent is read, so the extra applies from
            // the first page.
            adapter = ReplayCollectionAdapter(requireContext(), showViewCount, aspectRatio)
            rvReplay.adapter = adapter
            rvReplay.addOnScrollListener(endlessScrollListener!!)
            showShimmer()
            loadReplayVideos()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun setupListeners() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_replay_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupListeners()
    }

}
