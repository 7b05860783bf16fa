/*
 * Backs a ViewPager of product pictures, where each page inflates a layout, loads its picture
 * through Glide and, when product video is enabled, may show a video overlay. Tapping the picture
 * opens a full-screen zoom dialog. Tapping the overlay either plays the clip inline in the page's
 * own ExoPlayer or passes the alt string to ProductVideoHelper. Each player that starts inline is
 * stored in playerViews under the adapter's current position and reported through
 * PlayerUpdateListener. onPositionChanged updates that position and pauses every stored player,
 * and destroyItem releases the page's player.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.spoonstream.botella.R;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.utils.StringUtils;
import com.qualaro.utils.ZoomableImageView;
import com.qualaro.widget.CustomFrameLayoutAspectRatio;

import app.cart.limits.ProductVideoHelper;
import app.product.model.AppConfig;
import app.product.model.AppConstants;
import app.product.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * With an empty image list the pager still shows one page, built from the product's main image
 * address.
 */
public class ProductImagePagerAdapter extends PagerAdapter {
    /**
     * Cast to Activity when the screen width is read, so it must be an Activity or that page's
     * picture is not loaded.
     */
    Context context;
    private Product product;
    private List<Product.ProductImage> images = new ArrayList<>();
    private String imageUrl;
    private JSONObject json;
    /**
     * Adapter-wide current position, set only by onPositionChanged; overlay taps, the extra-image
     * lookup and the playerViews key all read it rather than a page's own index.
     */
    private int position;
    private PlayerUpdateListener listener;
    /**
     * Copied once from ProductDetailsActivity.productImageHeight in the constructor, so later
     * changes to that static are not seen here.
     */
    private int imageHeight = 0;

    /**
     * Players that have started inline, keyed by position; filled in playVideo and emptied page by
     * page in destroyItem.
     */
    HashMap<Integer, PlayerView> playerViews;

    // Interface for callback
    public interface PlayerUpdateListener {
        /**
         * Receives the live map itself, so the receiver sees later puts and removals.
         */
        void onPlayersUpdated(HashMap<Integer, PlayerView> activePlayers);
    }

    public ProductImagePagerAdapter(Context context, Product product, List<Product.ProductImage> images, JSONObject json) {
        this.context = context;
        this.product = product;
        this.imageUrl = product.getImageUrl();
        this.images = images;
        this.json = json;
        imageHeight = ProductDetailsActivity.productImageHeight;
        playerViews = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so the fallback page built from imageUrl is still shown.
        if (images.size() > 0) {
            return images.size();
        } else {
            return 1;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page root must be a RelativeLayout, since both this method and destroyItem cast the
        // page object to one.
        return view == ((RelativeLayout) object);
    }

    // Sets the listener for updates
    public void setListener(PlayerUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Each call inflates a fresh page; nothing is recycled between positions.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View productImageView = inflater.inflate(R.layout.template_product_images, container, false);
        ImageView imageView = productImageView.findViewById(R.id.product_image);
        ImageView imageViewCopy = productImageView.findViewById(R.id.product_image);
        ImageView overlayImage = productImageView.findViewById(R.id.video_overlay_image);
        ImageView overlayImageCopy = productImageView.findViewById(R.id.video_overlay_image);

        // The flag chooses between cropping to fill the frame and fitting the whole picture inside
        // it.
        if (AppConstants.PRODUCT_IMG_ASPECT_FILL) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }

        // One player is built for every page, even pages without video; the page keeps it as its
        // tag, and destroyItem releases it.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        productImageView.setTag(player);

        PlayerView playerView = productImageView.findViewById(R.id.player_view);
        CustomFrameLayoutAspectRatio playerAspectLayout = productImageView.findViewById(R.id.aspectratiolayout);

        ImageView pauseImage = productImageView.findViewById(R.id.refresh_image);
        ImageView muteImage = productImageView.findViewById(R.id.mute_unmute_image);


        pauseImage.setVisibility(View.GONE);
        muteImage.setVisibility(View.GONE);

        // While playing, the controls show briefly and the listener gets the map; when paused, the
        // play arrow and mute button stay visible until play resumes.
        try {
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    if (playWhenReady) {
                        showControlsTemporarily(player, pauseImage, muteImage);
                        if (listener != null) {
                            listener.onPlayersUpdated(playerViews);
                        }
                    } else {
                        pauseImage.setImageResource(R.drawable.ic_baseline_play_arrow_36);
                        pauseImage.setVisibility(View.VISIBLE);
                        muteImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty when video is off or there is no extra image at the current position, and
        // then no overlay is set up.
        String altStringProductImage = "";
        overlayImage.setVisibility(View.GONE);
        if (AppConfig.productVideoEnabled) {
            try {
                // Indexes extraImages with the position field, not this method's parameter.
                if (product.extraImages.size() > position) {
                    altStringProductImage = product.extraImages.get(position).altString;
                }
                if (ProductVideoHelper.hasVideo(altStringProductImage)) {
                    ProductVideoHelper.setupVideoOverlay(json, overlayImage, context, product, altStringProductImage);
                }
            } catch (Exception e) {
                MyApplicationKt.logException(e, false);
                e.printStackTrace();
            }

        }

        // A tap on the video area only re-shows the controls while the clip is playing.
        playerAspectLayout.setOnClickListener(v -> onPlayerTapped(player, pauseImage, muteImage, v));

        imageView.setOnClickListener(view -> onImageClick(position, view));

        // The lambda needs an effectively final copy, because altStringProductImage may be
        // reassigned above.
        String finalAltStringProductImage = altStringProductImage;
        overlayImage.setOnClickListener(view -> onOverlayClick(finalAltStringProductImage, imageView, playerAspectLayout, overlayImage, playerView, player, pauseImage, muteImage, view));

        try {
            Drawable placeHolder = StringUtils.getPlaceholderDrawable(context, true);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Leaves 30 dp of margin on each side; for example, on a 1080 px screen where
            // dpToPx(30.0) returns 90, the load width is 1080 - 180 = 900 px.
            int finalActualWidth = displaymetrics.widthPixels - (StringUtils.dpToPx(30.0) * 2);
            RequestOptions requestOptions;
            String img_url = imageUrl;
            // Each page uses its own image from the list; the single fallback page uses the
            // product's main image.
            if (images.size() > 0) {
                img_url = images.get(position).url;
            }
            try {
                // The bitmap is sized to the margin-reduced width and the shared product image
                // height, and is fully disk-cached.
                requestOptions = new RequestOptions().override(finalActualWidth, imageHeight).centerInside().placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                // Takes the text from the last dot onward, so "photo.gif" gives ".gif"; an address
                // with no dot makes substring throw, and the catch below retries with a check on
                // the whole address.
                String sourceString = img_url.substring(img_url.lastIndexOf("."));
                if (sourceString.contains(".gif")) {
                    // GIFs skip the size options and the crossfade so that they animate.
                    Glide.with(context).asGif().load(img_url).into(imageView);
                } else {
                    Glide.with(context).load(img_url)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(requestOptions)
                            .into(imageView);
                }
            } catch (Exception e) {
                requestOptions = new RequestOptions().override(finalActualWidth, imageHeight).centerInside().placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                // Same load as above, but the GIF test runs on the full address because no
                // extension could be cut out.
                if (img_url.contains(".gif")) {
                    Glide.with(context).asGif().load(img_url).into(imageView);
                } else {
                    Glide.with(context).load(img_url)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(requestOptions)
                            .into(imageView);
                }
                MyApplicationKt.logException(e, false);
                e.printStackTrace();
            }
        } catch (Exception e) {
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
        }
        ((ViewPager) container).addView(productImageView);
        // Returning the inflated root lets isViewFromObject and destroyItem recognise this page
        // later.
        return productImageView;
    }

    /**
     * Shows the pause and mute buttons now and schedules them to hide.
     */
    private void showControlsTemporarily(SimpleExoPlayer player, ImageView pauseImage, ImageView muteImage) {
        try {
            pauseImage.setVisibility(View.VISIBLE);
            pauseImage.setImageResource(R.drawable.ic_baseline_pause_circle_outline_36);
            muteImage.setVisibility(View.VISIBLE);

            // Hide the controls after 2 seconds
            new Handler().postDelayed(() -> {
                // Checked when the delay ends, so a clip paused in the meantime keeps its controls
                // visible.
                if (player.getPlayWhenReady()) {
                    pauseImage.setVisibility(View.GONE);
                    muteImage.setVisibility(View.GONE);
                }
            }, 2000); // 2000ms = 2 seconds
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets playWhenReady false on each stored player, and the player listener then shows the play
     * arrow; an exception stops the loop and is logged.
     */
    private void pauseAllPlayers() {
        try {
            for (Map.Entry<Integer, PlayerView> entry : playerViews.entrySet()) {
                PlayerView playerView = entry.getValue();
                if (playerView != null) {
                    playerView.getPlayer().setPlayWhenReady(false);
                }
            }
        } catch (Exception ex) {
            MyApplicationKt.logException(ex, false);
            ex.printStackTrace();
        }
    }

    /**
     * Tapping a paused clip does nothing here; resuming is done through the pause button.
     */
    private void onPlayerTapped(SimpleExoPlayer player, ImageView pauseImage, ImageView muteImage, View view) {
        if (player.getPlayWhenReady()) {
            showControlsTemporarily(player, pauseImage, muteImage);
        }
    }

    private void onImageClick(int position, View view) {
        showZoomDialog(position);
    }

    /**
     * Video data is read from the images list at the position field, not at the page that was
     * tapped.
     */
    private void onOverlayClick(String altString, ImageView productImage, CustomFrameLayoutAspectRatio videoContainer, ImageView overlayImage, PlayerView playerView, SimpleExoPlayer player, ImageView pauseImage, ImageView muteImage, View view) {
        try {
            // Plays inline only when video_src is non-empty and youtube_id is null or empty; any
            // other case hands the alt string to ProductVideoHelper.openVideo.
            if (images.get(position).video_src != null && !images.get(position).video_src.equals("") && ((images.get(position).youtube_id != null && images.get(position).youtube_id.equals("")) || (images.get(position).youtube_id == null))) {
                if (images.get(position).video_src != null && !images.get(position).video_src.equals("")) {
                    productImage.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                    videoContainer.setAspectRatio(getAspectRatio());
                    overlayImage.setVisibility(View.GONE);
                    playVideo(images.get(position).video_src, playerView, player, pauseImage, muteImage);
                } else {
                    videoContainer.setVisibility(View.GONE);
                    productImage.setVisibility(View.VISIBLE);
                }
            } else {
                ProductVideoHelper.openVideo(altString, context, product);
            }
        } catch (Exception e) {
            // If the lookup throws, for example when the images list is empty, the same decision
            // is retried using the product's extra images.
            showImageOrVideo(altString, productImage, overlayImage, videoContainer, playerView, player, pauseImage, muteImage);
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Repeats the overlay decision using product.getExtraImages() instead of the adapter's images
     * list; a failure here is only printed.
     */
    private void showImageOrVideo(String altString, ImageView productImage, ImageView overlayImage, CustomFrameLayoutAspectRatio videoContainer, PlayerView playerView, SimpleExoPlayer player, ImageView pauseImage, ImageView muteImage) {
        try {
            if (product.getExtraImages().get(position).video_src != null && !product.getExtraImages().get(position).video_src.equals("") && ((product.getExtraImages().get(position).youtube_id != null && product.getExtraImages().get(position).youtube_id.equals("")) || (product.getExtraImages().get(position).youtube_id == null))) {
                if (product.getExtraImages().get(position).video_src != null && !product.getExtraImages().get(position).video_src.equals("")) {
                    productImage.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                    videoContainer.setAspectRatio(getAspectRatio());
                    overlayImage.setVisibility(View.GONE);
                    playVideo(product.getExtraImages().get(position).video_src, playerView, player, pauseImage, muteImage);
                } else {
                    videoContainer.setVisibility(View.GONE);
                    productImage.setVisibility(View.VISIBLE);
                }
            } else {
                ProductVideoHelper.openVideo(altString, context, product);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sizes the video frame to match the picture frame's proportions; for example, an image height
     * of 1200 px on a 1080 px wide screen gives about 1.11.
     */
    float getAspectRatio() {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int deviceHeight = displayMetrics.heightPixels;
        int deviceWidth = displayMetrics.widthPixels;

        // Ratio of the product image height to the screen width
        return (float) imageHeight / (float) deviceWidth;
    }

    /**
     * Binds the page's player to its view, starts a looping, muted clip, registers it for pausing
     * and reporting, and wires the pause and mute buttons.
     */
    private void playVideo(String videoLink, PlayerView playerView, SimpleExoPlayer player, ImageView pauseImage, ImageView muteImage) {
        try {
            // Zoom fills the frame and crops; without the flag the view keeps its default resize
            // mode.
            if (AppConstants.PRODUCT_VIDEO_ASPECT_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
            // The built-in controls are turned off because the page's own pause and mute images
            // take their place.
            playerView.setUseController(false);
            playerView.requestFocus();
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setPlayer(player);

            List<MediaItem> mediaItems = new ArrayList<>();
            // A null link leaves the media list empty, so nothing plays.
            if (videoLink != null) {
                mediaItems.add(MediaItem.fromUri(videoLink));
            }
            Objects.requireNonNull(playerView.getPlayer()).setMediaItems(mediaItems);
            playerView.getPlayer().prepare();
            playerView.getPlayer().setPlayWhenReady(true);

            // Clips always start muted, and the icon is set to match the zero volume.
            muteImage.setImageResource(R.drawable.ic_baseline_volume_off_36);
            player.setVolume(0f);
            // Keyed by the position field, so a second clip started at the same position replaces
            // the earlier entry.
            playerViews.put(position, playerView);

            // Notify the update
            if (listener != null && playerViews != null) {
                listener.onPlayersUpdated(playerViews);
            }

            // Toggles play and pause; the player listener then updates the icon and the control
            // visibility.
            pauseImage.setOnClickListener(view -> {
                try {
                    if (playerView.getPlayer().getPlayWhenReady()) {
                        playerView.getPlayer().setPlayWhenReady(false);
                    } else {
                        playerView.getPlayer().setPlayWhenReady(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });

            muteImage.setOnClickListener(view -> {
                try {
                    // Compares against exact zero, so any non-zero volume counts as unmuted and
                    // the next tap sets it back to 0.
                    if (player.getVolume() == 0.0) {
                        muteImage.setImageResource(R.drawable.ic_baseline_volume_up_24);
                        player.setVolume(1f);
                    } else {
                        muteImage.setImageResource(R.drawable.ic_baseline_volume_off_36);
                        player.setVolume(0f);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });
        } catch (Exception ex) {
            MyApplicationKt.logException(ex, false);
            ex.printStackTrace();
        }
    }

    /**
     * Removes the page, drops the first map entry that holds its PlayerView, and releases the
     * player stored in the page tag by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
        // The page's player is released and its view leaves playerViews.
        playerViews.values().remove(((RelativeLayout) object).findViewById(R.id.player_view));
        ((SimpleExoPlayer) ((RelativeLayout) object).getTag()).release();
    }

    /**
     * Opens a full-screen translucent dialog with the picture at this page's own position, or with
     * the main image when the list is empty.
     */
    private void showZoomDialog(int position) {
        try {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_layout);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Starts from the dialog window's current attributes so that only size, blur and
            // gravity change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            final ZoomableImageView imgDisplay = dialog.findViewById(R.id.selected_image);
            final ImageView gifDisplay = dialog.findViewById(R.id.imgGif);
            ImageView btnClose = dialog.findViewById(R.id.close_img);
            String img_url = imageUrl;
            if (images.size() > 0) {
                img_url = images.get(position).url;

            }

            // Unlike the page loader, there is no size override here, so the full image is fetched
            // for zooming.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
            // An address without a dot is taken whole, as the page loader's fallback does.
            String sourceString = img_url.substring(Math.max(img_url.lastIndexOf("."), 0));
            // GIFs go to a separate plain ImageView, which is shown only for them.
            if (sourceString.contains(".gif")) {
                gifDisplay.setVisibility(View.VISIBLE);
                Glide.with(context).asGif().load(img_url).into(gifDisplay);
            } else {
                gifDisplay.setVisibility(View.GONE);
                Glide.with(context).load(img_url).apply(requestOptions).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The drawable is converted to a bitmap and set on the zoomable view
                        // directly.
                        Bitmap bitmap = StringUtils.drawableToBitmap(resource);
                        imgDisplay.setImageBitmap(bitmap);
                        // Returning false lets Glide also deliver the resource to the target as
                        // usual.
                        return false;
                    }
                }).into(imgDisplay);
            }

            //setup listeners
            btnClose.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
        } catch (Exception e) {
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
        }

    }

    // Stores the current position and pauses all players
    public void onPositionChanged(int newPosition) {
        // The new position takes effect before pausing, so later overlay taps read this index.
        try {
            this.position = newPosition;
            pauseAllPlayers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
