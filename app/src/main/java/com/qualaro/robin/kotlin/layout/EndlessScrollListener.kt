package com.qualaro.robin.kotlin.layout

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore once each time the user scrolls within visibleThreshold items of the end. It
 * then waits until the item count grows before firing again.
 */
class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val onLoadMore: (currentPage: Int, totalItemsCount: Int, view: View) -> Unit
) : RecyclerView.OnScrollListener() {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private val visibleThreshold = 5
    // The current offset index of data you have loaded
    private var currentPage = 1
    // The total number of items in the dataset after the last load
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true
    // Sets the starting page index
    private val startingPageIndex = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        // A shrinking list means the data was reset. Paging restarts, and an empty list waits for
        // the first load before paging again.
        if (totalItemCount < previousTotal) {
            currentPage = startingPageIndex
            previousTotal = totalItemCount
            if (totalItemCount == 0) {
                loading = true
            }
        }

        // Growth in the item count marks the pending load as done.
        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }

        // For example, with 20 items, reaching visible position 16 triggers page 2. The loading
        // flag stays set until more items arrive.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, recyclerView)
            loading = true
        }
    }

}
