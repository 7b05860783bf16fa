// The views of fragment_replay_collection by their ids, as Kotlin Android Extensions (a Gradle-only plugin) would give them.
package kotlinx.android.synthetic.main.fragment_replay_collection

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.spoonstream.botella.R

/**
 * Each access calls requireView and findViewById again, so it throws before the fragment has a
 * view or after it is destroyed.
 */
val Fragment.rll_progress: View get() = requireView().findViewById(R.id.rll_progress)
val Fragment.shimmer_view: ShimmerFrameLayout get() = requireView().findViewById(R.id.shimmer_view)
val Fragment.rvReplay: RecyclerView get() = requireView().findViewById(R.id.rvReplay)
