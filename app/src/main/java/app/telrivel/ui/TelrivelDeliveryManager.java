package app.telrivel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.spoonstream.botella.R;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.activity.StoreListActivity;
import com.qualaro.robin.database.CartHelper;
import com.qualaro.robin.database.CartUtils;
import com.qualaro.robin.fragment.CartFragmentNew;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.strings.CartStrings;
import com.qualaro.robin.network.ResultCallback;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.StringUtils;
import com.qualaro.utils.TranslationUtils;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.MessageDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.product.model.Address;
import app.product.model.Product;
import app.product.model.DeliveryZone;
import app.product.model.AppConstants;
import app.product.model.UserSession;
import app.product.model.AppConfig;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the delivery-option picker in the cart: shipping (type 0), local delivery (type 1) and
 * store pickup (type 2). It shows or hides zipcode entry, address search, store list, date and
 * time views, and builds deliveryParams for checkout. Every view is looked up through
 * activity.findViewById, even when it was built through the fragment constructor.
 */
public class TelrivelDeliveryManager {

    /**
     * Host activity for every findViewById lookup, dialog and fragment-manager cast in this class.
     * In fragment mode it must still contain the cart views, because the fragment view is used
     * only during setup and every later helper searches the activity.
     */
    Activity activity;
    /**
     * Source of resources, strings, the Glide request scope and started intents. onDateFieldClick
     * and showDatePickerFromFragment cast it to FragmentActivity to reach a fragment manager, so
     * it has to be one for the date field to work.
     */
    Context context;

    /**
     * The one picker in use. It is created in setup and created again for each selected pickup
     * store. Zone results narrow its selectable dates through StringUtils.applyDeliveryZone,
     * always on whichever instance this field holds when the zone callback runs.
     */
    DatePickerDialog datePicker;

    /**
     * Adapter over lookupResult.locations for the inline store list. It stays null until the first
     * successful pickup-location load, and onStoreItemSelected ignores clicks while it is null.
     */
    private PickupStoreAdapter storeAdapter;

    /**
     * The delivery_options object as last read by loadDeliveryConfig. loadAddonConfig reads the
     * same object straight from AppConfig.addonConfigJson rather than through this field.
     */
    JSONObject deliveryOptions;
    /**
     * Minimum cart totals for pickup and delivery, compared with CartActivity.cartTotal. Both stay
     * 0 unless config gives them, and with a 0 minimum a non-negative cart total never shows the
     * minimum card.
     */
    private float minOrderPickupValue, minOrderDeliveryValue;
    /**
     * The single progress dialog. showProgressDialog reuses it while it is showing and
     * dismissProgressDialog closes it; because it cannot be cancelled, each lookup callback path
     * has to end in a dismiss.
     */
    private AlertDialog progressDialog;
    /**
     * On and off icon URLs for each option. An empty string means no image was configured, and
     * loadOptionImages then leaves that ImageView showing whatever it had.
     */
    private String shippingOffImageUrl = "";
    private String shippingOnImageUrl = "";

    private String storePickupOffImageUrl = "";
    private String storePickupOnImageUrl = "";
    private String localDeliveryOffImageUrl = "";
    private String localDeliveryOnImageUrl = "";

    /**
     * Icon edge length in pixels, used both for the ImageView layout params and for the Glide
     * override size. 0 means not configured and is replaced by the 40 dp default at the end of
     * loadAddonConfig.
     */
    private int imageSize = 0;
    /**
     * When false, pickup skips the store date fetch and showDateTimeSlots attaches the store
     * address to deliveryParams at once, without any date.
     */
    private Boolean datetimeStorePickerEnabled = true;
    /**
     * Decides whether a successful local-delivery lookup shows the date views, and whether
     * validateCheckout insists on a date, or on Delivery-Date and Delivery-Time in instore mode,
     * for local delivery.
     */
    Boolean datetimeLocalDeliveryEnabled = true;
    /**
     * Config switches. Either timeslot flag makes the date listener skip the time spinner and
     * write only the date for its option; the zipcode flag hides the zipcode row and makes local
     * delivery run its lookup with an empty zipcode at once.
     */
    private Boolean timeslotLocalDeliveryHidden = false, timeslotStorePickupHidden = false, zipcodeLocalDeliveryHidden = false;
    /**
     * darkMode stops selectDeliveryType from recoloring the option texts and icons.
     * storePickupSeparatePage sends pickup to StoreListActivity instead of showing the inline
     * list.
     */
    private boolean darkMode = false, storePickupSeparatePage = false;
    /**
     * Pattern for the date values written into deliveryParams; config key output_date_format
     * replaces it. The date field on screen always uses its own fixed pattern, so the two strings
     * can look different.
     */
    private String outputDateFormat = "MMM dd, yyyy";
    /**
     * Background color string for the selected option, passed to Color.parseColor on every switch.
     * An empty value falls back to AppConstants.ACCENT_COLOR; config bg_color replaces it only
     * when non-empty.
     */
    private String accentColor = "";
    /**
     * When true, local delivery sets the zipcode field to plain text input, so postal codes with
     * letters can be typed. When false the field keeps the input type from its layout.
     */
    private boolean textPincodeEnabled = false;
    /**
     * Current option: 0 shipping, 1 local delivery, 2 store pickup. Every callback and
     * validateCheckout read it, so it decides which keys the date and time listeners write and
     * which checks apply.
     */
    public int deliveryType = 0;
    /**
     * Index into lookupResult.locations, or -1 for none. A successful inline store load sets it to
     * 0, a tap sets it to the tapped row, and showSelectedStore sets the index it is given.
     */
    private int selectedStoreIndex = -1;
    /**
     * Last server lookup. Zipcode, place and store-list lookups replace it whole, while a store's
     * date fetch replaces only deliveryDays and dateSettings. The date listener, the pickup
     * helpers and getSelectedStore all read it.
     */
    public TelrivelApi.TelrivelLookupResult lookupResult;
    /**
     * Parameters for checkout. null means nothing chosen yet; putDeliveryDate builds a new object,
     * the time spinner and attachPickupLocation add keys to it, and resetDateFields sets it back
     * to null.
     */
    public JSONObject deliveryParams;
    /**
     * Last date passed to putDeliveryDate. resetDateFields clears the date field on screen but
     * leaves this value as it was.
     */
    Date selectedDate = null;
    /**
     * Last time slot picked in the spinner, set before the put into deliveryParams, so it still
     * changes when that put fails.
     */
    String selectedTimeSlot = "";
    /**
     * Cart lines sent with each lookup. Every lookup rebuilds it from the cart database right
     * before its request, so an earlier request's list is not reused.
     */
    JSONArray cartItems;
    /**
     * Address search settings from config: the Places key used when the SDK is first initialized,
     * an optional country filter for autocomplete, and the hint color for the date field.
     */
    private String mapApiKey = "", autoSearchCountryCode = "", placeholderColor = "";
    /**
     * Switches local delivery from typed zipcode to Places autocomplete. While true,
     * updateZipcodeLayoutVisibility keeps the zipcode row hidden and setCardVisibility may show
     * the search card.
     */
    private Boolean autoSearchEnabled = false;

    /**
     * Whether each minimum-order check is active. When false, the minimum card is hidden for that
     * option whatever the cart total is.
     */
    private boolean minOrderStorePickupEnabled = false, minOrderDeliveryEnabled = false;
    /**
     * Translated texts. The two minimum messages may contain {{amount}}, which is replaced in
     * place by the formatted minimum when the card is shown.
     */
    private String minOrderStorePickupMessage = "", minOrderDeliveryMessage = "", extraNoteText = "";
    /**
     * Views kept in fields by selectDeliveryType and loadAddonConfig so that isMinOrderNotMet can
     * change them later without a lookup.
     */
    LinearLayout zipcodeLayout, dateTimeLayout;
    ListView storeListView;
    CardView autoSearchCard, minValueCard;
    FontTextView minValueText, extraNoteView;

    /**
     * Shared date handler. Each new datePicker is built with this same instance, so the first
     * picker and every store picker handle a chosen date the same way.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Set once during setup. Only its year, month and day are read, as the initial selection of
     * each newly built picker.
     */
    Calendar calendar;
    /**
     * Token searched for in the minimum messages. For example, with a minimum of 25 the token is
     * replaced by PriceFormatter's text for 25.
     */
    String amountPlaceholder = "{{amount}}";
    /**
     * Elapsed-realtime stamp of the last accepted date-field tap, used for the one-second window
     * in onDateFieldClick; elapsed time does not jump when the wall clock changes.
     */
    private long mLastClickTime = 0;
    /**
     * Chooses where initPlacesSearch looks for the autocomplete fragment: the cart fragment's
     * child manager when true, the activity's support manager when false.
     */
    private boolean fromFragment = false;
    private View fragmentView;
    private CartFragmentNew cartFragment;
    /**
     * Cart database helper whose products are turned into cartItems before every lookup.
     */
    CartHelper cartHelper;
    /**
     * True only after a zipcode or place lookup succeeds. Failed lookups and every option switch
     * set it back to false.
     */
    Boolean zipcodeValidated = false;
    /**
     * Option whose UI was last applied. It stays null until the first selectDeliveryType, and
     * isMinOrderNotMet skips its re-check while it is null.
     */
    Integer selectedDeliveryType;
    /**
     * Optional callback told about every option switch before any view changes; set through
     * setOptionListener.
     */
    private OptionSelectionListener optionListener;


    /**
     * Click handler for the local delivery option; the view argument is unused.
     */
    private void selectLocalDelivery(View view) {
        selectDeliveryType(1);
    }

    /**
     * Click handler for the store pickup option; the view argument is unused.
     */
    private void selectStorePickup(View view) {
        selectDeliveryType(2);
    }

    /**
     * Activity constructor. activity and context are assigned first because setupDeliveryOptions
     * reads views and resources through them right away.
     */
    public TelrivelDeliveryManager(AppCompatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        setupDeliveryOptions();
        this.fromFragment = false;
        // cartHelper is created only after setup returns; lookups started by later user actions
        // read it from this field.
        cartHelper = new CartHelper(context);
    }

    /**
     * Opens the shared datePicker from the date field. Example: taps at 0 ms and 600 ms open it
     * once, and a further tap at 1300 ms passes the check again.
     */
    private void onDateFieldClick(View view) {
        try {
            // preventing double, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            // The stamp is taken before show, so even a failed show starts the one-second window.
            mLastClickTime = SystemClock.elapsedRealtime();

            // Assumes context is a FragmentActivity. Otherwise the cast fails and the exception is
            // only printed.
            datePicker.show(((FragmentActivity) context).getSupportFragmentManager(), "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Date-field handler for the fragment path. It shows the same shared picker with a fixed tag,
     * but without the one-second window, so quick repeated taps can each call show.
     */
    private void showDatePickerFromFragment(View view) {
        try {
            datePicker.show(((FragmentActivity) context).getSupportFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store list from the change label of the selected-store panel. The activity is
     * started without asking for a result, so nothing here reads the chosen store back from an
     * intent.
     */
    private void openStoreList(View view) {
        Intent storeListIntent = new Intent(context, StoreListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK is added to FLAG_ACTIVITY_CLEAR_TOP; without
        // FLAG_ACTIVITY_NEW_TASK it has no effect, so the cart stays under the store list.
        storeListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        storeListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(storeListIntent);
    }

    /**
     * Editor-action handler for the zipcode field. An empty field or a lookup already running does
     * nothing. It always returns false, so the default IME action still runs after the lookup
     * starts.
     */
    private boolean onZipcodeEditorAction(
        FontEditText zipcodeEditText,
        AtomicReference<Boolean> loading,
        LinearLayout dateTimeLayout,
        FrameLayout timeLayout,
        TextView v,
        int actionId,
        KeyEvent event) {

        // Date fields are cleared even when the call then returns early, so pressing the IME
        // action on an empty field still wipes any chosen date.
        resetDateFields();

        if (zipcodeEditText.getText().length() == 0) return false;
        // loading is shared with the search-icon listener set up in selectDeliveryType, so only
        // one zipcode lookup runs at a time from either trigger.
        if (loading.get()) return false;

        // The dialog goes up before loading is set, and each callback branch below dismisses it,
        // either directly or after the zone fetch returns.
        showProgressDialog();
        loading.set(true);

        // lookup zipcode
        cartItems = new JSONArray();
        // Each cart product becomes one object with variant_id, product_id, sku and quantity; a
        // cart of two products with quantities 2 and 1 sends a two-element array. A JSONException
        // ends the loop and keeps the items already added.
        try {
            List<Product> cartProducts = CartUtils.getCartProducts(cartHelper, "");
            for (Product cartProduct : cartProducts) {
                JSONObject cartitem = new JSONObject();
                cartitem.put("variant_id", StringUtils.getVariantId(cartProduct.optionString));
                cartitem.put("product_id",  cartProduct.productID);
                cartitem.put("sku",  cartProduct.sku);
                cartitem.put("quantity", cartProduct.quantity);
                cartItems.put(cartitem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is asynchronous: this method returns false right away, and the callbacks
        // below change the UI when the result arrives.
        TelrivelApi.validateZipcode(context, zipcodeEditText.getText().toString(), new ResultCallback<TelrivelApi.TelrivelLookupResult>() {
            @Override
            public void onSuccess(TelrivelApi.TelrivelLookupResult result) {
                try {
                    // Date views appear only when dates are enabled for local delivery; otherwise
                    // a validated zipcode alone lets validateCheckout pass.
                    if (datetimeLocalDeliveryEnabled) {
                        dateTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        dateTimeLayout.setVisibility(View.GONE);
                    }

                    // zipcodeValidated is one of the checks validateCheckout uses for local
                    // delivery when there is no date.
                    zipcodeValidated = true;
                    // The message is read twice. This value only decides whether a dialog appears;
                    // the second read inside show supplies the text with the resource string as
                    // the fallback argument.
                    String validZipcode = CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val();
                    validZipcode = TranslationUtils.translate(validZipcode);

                    // The success dialog is shown only when a translated message is configured. An
                    // empty translation suppresses it.
                    if (validZipcode.length() > 0) {
                        MessageDialog successDialog = new MessageDialog();
                        successDialog.show(activity,
                            "",
                            TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val(),
                                context.getString(R.string.telrivel_valid_zipcode_message)));
                    }
                    // timeLayout is whatever the caller passed; selectDeliveryType passes the
                    // second divider, so this reveals the divider below the zipcode row.
                    timeLayout.setVisibility(View.VISIBLE);

                    // Replacing lookupResult hands the date listener the delivery days for this
                    // zipcode.
                    lookupResult = result;
                    zipcodeEditText.clearFocus();
                    // loading is cleared before the zone fetch ends, so another lookup may start
                    // while the progress dialog is still up; showProgressDialog then keeps that
                    // one dialog.
                    loading.set(false);

                    // The progress dialog stays up until the zone fetch finishes either way. The
                    // zone then limits the datePicker's selectable dates.
                    TelrivelApi.fetchDeliveryZone(new ResultCallback<DeliveryZone>() {
                        @Override
                        public void onFailure(String message) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(DeliveryZone zoneResponse) {
                            // Zone limits go onto the current picker before the dialog closes, so
                            // the first date pick already sees them.
                            StringUtils.applyDeliveryZone(datePicker, zoneResponse);
                            dismissProgressDialog();
                        }
                    }, result.locationId);
                } catch (Exception e) {
                    // Any exception in the success path still closes the dialog, because the user
                    // cannot cancel it.
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                try {
                    // Failure closes the dialog first and marks the zipcode unvalidated, so
                    // validateCheckout keeps rejecting local delivery until a later lookup
                    // succeeds.
                    dismissProgressDialog();
                    zipcodeEditText.clearFocus();
                    zipcodeValidated = false;

                    MessageDialog failedDialog = new MessageDialog();
                    String errorMessage = CartStrings.INSTANCE.getTelrivelZipcodeErrorMessage_val();
                    errorMessage = TranslationUtils.translate(errorMessage);
                    // The configured message takes priority. Only when it is empty does the server
                    // message show, with the marker "generic" mapped to a local long message.
                    if (errorMessage.length() == 0) {
                        // The string generic is the only marker turned into a local resource text;
                        // any other server message is shown as received.
                        if (message.equals("generic")) {
                            errorMessage = context.getString(R.string.generic_long_error_message);
                        } else {
                            errorMessage = message;
                        }
                    }
                    failedDialog.show(activity, "", errorMessage);
                    // loading is cleared last, after the error dialog is shown.
                    loading.set(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, cartItems);
        return false;
    }

    /**
     * Clicking a store selects it and loads its pickup dates. position -1 (no item) and a missing
     * adapter are ignored.
     */
    private void onStoreItemSelected(FrameLayout timeLayout, AdapterView<?> parent, View view, int position, long id) {
        try {
            if (storeAdapter == null) return;
            if (position == -1) return;

            // The caller passes the second divider as timeLayout, so a store tap reveals that
            // divider.
            timeLayout.setVisibility(View.VISIBLE);

            // The index is stored before the fetch so attachPickupLocation and the date listener
            // use the tapped store.
            selectedStoreIndex = position;
            storeAdapter.setSelectedPosition(selectedStoreIndex);
            storeAdapter.notifyDataSetChanged();
            // The position indexes lookupResult.locations directly, which relies on the adapter
            // showing that same list in the same order.
            TelrivelApi.PickupStore selectedStore = lookupResult.locations.get(position);
            // Resets the date fields and, when pickup dates are enabled, fetches this store's days
            // and zone.
            showDateTimeSlots(selectedStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the selected store's address fields to deliveryParams for pickup only. Nothing is added
     * while no store is selected (-1).
     */
    private void attachPickupLocation() {
        try {
            if (deliveryType == 2) {
                if (selectedStoreIndex == -1) return;
                // With the pickup date picker disabled, deliveryParams is null here after
                // resetDateFields, so a new object holding only the store keys is created.
                if (deliveryParams == null) deliveryParams = new JSONObject();
                // Reads the store by index; an index past the list throws and is caught, leaving
                // deliveryParams with whatever keys were put before the failure.
                TelrivelApi.PickupStore selectedStore = lookupResult.locations.get(selectedStoreIndex);
                deliveryParams.put("Pickup-Location-Company", selectedStore.company);
                deliveryParams.put("Pickup-Location-Address-Line-1", selectedStore.address1);
                // Address-Line-2 is left out when empty rather than sent as an empty string.
                if (selectedStore.address2.length() > 0) deliveryParams.put("Pickup-Location-Address-Line-2", selectedStore.address2);
                // The store id goes in as Pickup-Location-Id, the key putDeliveryDate leaves out
                // for pickup.
                deliveryParams.put("Pickup-Location-Id", selectedStore.getId());
                deliveryParams.put("Pickup-Location-City", selectedStore.city);
                deliveryParams.put("Pickup-Location-Postal-Code", selectedStore.postalCode);
                deliveryParams.put("Pickup-Location-Country", selectedStore.country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the date listeners once the matching weekday entry is found; it records the date
     * and rebuilds deliveryParams around it.
     */
    private void putDeliveryDate(Date date, TelrivelApi.DeliveryDay day) {
        try {
            selectedDate = date;
            // The pattern comes from config. An invalid pattern throws here, before deliveryParams
            // is replaced, so the previous parameters stay in place.
            SimpleDateFormat sdf = new SimpleDateFormat(outputDateFormat);
            // Building a new object drops any earlier Pickup-Time or Delivery-Time. A date change
            // therefore needs a new time selection before checkout validation passes.
            deliveryParams = new JSONObject();
            // The method string for the current type comes from TelrivelApi, so the params name
            // the same option as the date key written below.
            deliveryParams.put("Checkout-Method", TelrivelApi.getCheckoutMethod(deliveryType));

            // Pickup entries leave out Delivery-Location-Id. The store's own id is added by
            // attachPickupLocation below.
            if (deliveryType != 2) {
                deliveryParams.put("Delivery-Location-Id", day.getLocationId());
            }

            if (deliveryType == 2) {
                deliveryParams.put("Pickup-Date", sdf.format(date));
            } else {
                deliveryParams.put("Delivery-Date", sdf.format(date));
            }

            // Store keys come after the date, so a pickup object ends up with the method,
            // Pickup-Date and location fields, ready for Pickup-Time from the spinner.
            attachPickupLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "on" image for the chosen option and "off" images for the other two. Images with
     * an empty URL are skipped and keep what they showed before. Any value outside 0–2 leaves all
     * three URLs empty.
     */
    private void loadOptionImages(int optionEnabled) {
        try {
            String shippingImageUrl = "";
            String localDeliveryImageUrl = "";
            String storePickupImageUrl = "";
            // The three icons are looked up on the activity each call; a missing view makes the
            // Glide into call throw, which the catch prints.
            ImageView shippingImage = activity.findViewById(R.id.telrivel_shipping_image);
            ImageView localDeliveryImage = activity.findViewById(R.id.telrivel_local_delivery_image);
            ImageView storePickupImage = activity.findViewById(R.id.telrivel_store_pickup_image);
            // One placeholder drawable is shared by all three requests while the remote images
            // load.
            Drawable placeHolder = StringUtils.getPlaceholderDrawable(context, true);

            // Example: optionEnabled 1 loads the local delivery on-image and the shipping and
            // pickup off-images.
            if (optionEnabled == 0) {
                shippingImageUrl = shippingOnImageUrl;
                localDeliveryImageUrl = localDeliveryOffImageUrl;
                storePickupImageUrl =  storePickupOffImageUrl;
            } else if (optionEnabled == 1) {
                shippingImageUrl = shippingOffImageUrl;
                localDeliveryImageUrl = localDeliveryOnImageUrl;
                storePickupImageUrl =  storePickupOffImageUrl;
            } else if (optionEnabled == 2) {
                shippingImageUrl = shippingOffImageUrl;
                localDeliveryImageUrl = localDeliveryOffImageUrl;
                storePickupImageUrl =  storePickupOnImageUrl;
            }

            RequestOptions requestOptions;

            if (shippingImageUrl.length() > 0) {
                // imageSize must be positive for override. loadAddonConfig sets it to a default of
                // 40 dp when the config gives none.
                requestOptions = new RequestOptions()
                    .override(imageSize, imageSize)
                    .centerInside()
                    .placeholder(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();

                // DiskCacheStrategy.ALL keeps fetched icons on disk, so switching options back and
                // forth can serve them from the cache.
                Glide
                    .with(context)
                    .load(shippingImageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(shippingImage);
            }

            if (localDeliveryImageUrl.length() > 0) {
                requestOptions = new RequestOptions()
                    .override(imageSize, imageSize)
                    .centerInside()
                    .placeholder(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();

                Glide
                    .with(context)
                    .load(localDeliveryImageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(localDeliveryImage);
            }

            if (storePickupImageUrl.length() > 0) {
                // Same options as the other two icons; centerInside and override are set in
                // another order, and both still apply.
                requestOptions = new RequestOptions()
                    .centerInside()
                    .override(imageSize, imageSize)
                    .placeholder(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();
                Glide
                    .with(context)
                    .load(storePickupImageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(storePickupImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the pickup calendar for one store. It rebuilds datePicker, so zone limits set earlier
     * for another store do not carry over.
     */
    private void showDateTimeSlots(TelrivelApi.PickupStore selectedStore) {
        // Found on the activity; the callbacks below capture it to show or hide the date views
        // when the store fetch ends.
        final LinearLayout datetimeSlotView = activity.findViewById(R.id.telrivel_date_time_linearlayout);
        // The reset runs first, so the previous store's date, time and params are gone before the
        // new store's data arrives.
        resetDateFields();

        // A new picker uses the same dateSetListener, and calendar must already be set. On the
        // activity path, setupDeliveryOptions assigns calendar only after its first
        // selectDeliveryType call.
        datePicker = DatePickerDialog.newInstance(
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        );



        // show popup message
        String popupMessage = CartStrings.INSTANCE.getTelrivelPickupLocationSelected_val();
        // As with the zipcode message, the translated value only decides whether a dialog appears
        // at all.
        popupMessage = TranslationUtils.translate(popupMessage);
        if (popupMessage.length() > 0) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.show(activity,"",TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelPickupLocationSelected_val()));
        }

        if (datetimeStorePickerEnabled) {
            try {

            // Asks for the pickup dates of the chosen store's locationId.
            TelrivelApi.fetchPickupDates(context, selectedStore.locationId, new ResultCallback<TelrivelApi.TelrivelLookupResult>() {
                @Override
                public void onFailure(String message) {
                    // On failure the date view is hidden, no date can be picked, and
                    // validateCheckout rejects pickup until another store is chosen.
                    datetimeSlotView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(TelrivelApi.TelrivelLookupResult response) {
                    try {
                        // Only the days and date settings are taken from the store response.
                        // lookupResult keeps its locations list, so selectedStoreIndex still
                        // points into the same stores.
                        lookupResult.deliveryDays = response.deliveryDays;
                        lookupResult.dateSettings = response.dateSettings;
                        // The date view is shown once the days are stored, before the zone fetch
                        // returns.
                        datetimeSlotView.setVisibility(View.VISIBLE);
                        // Zone limits come from a second request. When it fails, the freshly built
                        // picker keeps no zone limits.
                        TelrivelApi.fetchPickupZone(new ResultCallback<DeliveryZone>() {
                            @Override
                            public void onFailure(String message) {
                            }

                            @Override
                            public void onSuccess(DeliveryZone zoneResponse) {
                                StringUtils.applyDeliveryZone(datePicker, zoneResponse);
                            }
                        }, selectedStore.locationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            }  catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When the date picker is off for pickup, the store address is attached at once.
            // deliveryParams was just nulled by resetDateFields, so attachPickupLocation creates a
            // new object.
            datetimeSlotView.setVisibility(View.GONE);
            // The store keys go into a new params object, since resetDateFields nulled the
            // previous one above.
            attachPickupLocation();
        }
    }

    /**
     * Reads minimum-order flags and values from AppConfig.addonConfigJson and loads the translated messages.
     * Keys that are absent keep their current values. A missing "flags" or "config" object throws,
     * which skips everything after it, including the messages.
     */
    private void loadDeliveryConfig() {
        try {
            // getJSONObject throws when delivery_options is absent; the catch reports it through
            // logException and every field keeps its value.
            deliveryOptions = AppConfig.addonConfigJson.getJSONObject("delivery_options");
            // Each flag is read only when its key is present, so an absent key keeps what an
            // earlier load set.
            if (deliveryOptions.getJSONObject("flags").has("min_order_store_pick_up_enabled")) {
                minOrderStorePickupEnabled = deliveryOptions.getJSONObject("flags").getBoolean("min_order_store_pick_up_enabled");
            }

            if (deliveryOptions.getJSONObject("flags").has("should_use_store_address")) {
                // This writes a shared global in AppConstants, so the flag also affects code
                // outside this class.
                AppConstants.SHOULD_USE_STORE_ADDRESS = deliveryOptions.getJSONObject("flags").getBoolean("should_use_store_address");
            }


            if (deliveryOptions.getJSONObject("flags").has("min_order_delivery_enabled")) {
                minOrderDeliveryEnabled = deliveryOptions.getJSONObject("flags").getBoolean("min_order_delivery_enabled");
            }


            if (deliveryOptions.getJSONObject("config").has("min_order_store_pick_up_value")) {
                // Read as a double and narrowed to float for the comparison with the cart total.
                minOrderPickupValue = (float) deliveryOptions.getJSONObject("config").getDouble("min_order_store_pick_up_value");
            }



            if (deliveryOptions.getJSONObject("config").has("min_order_delivery_value")) {
                minOrderDeliveryValue = (float) deliveryOptions.getJSONObject("config").getDouble("min_order_delivery_value");
            }

            // The messages are reread from CartStrings on every load, which brings back any
            // {{amount}} token that an earlier switch replaced.
            minOrderStorePickupMessage = CartStrings.INSTANCE.getMinOrderStorePickupText_val();
            minOrderStorePickupMessage = TranslationUtils.translate(minOrderStorePickupMessage);
            minOrderDeliveryMessage = CartStrings.INSTANCE.getMinOrderDeliveryText_val();
            minOrderDeliveryMessage = TranslationUtils.translate(minOrderDeliveryMessage);
            extraNoteText = CartStrings.INSTANCE.getTelrivelExtraNoteLabel_val();
            extraNoteText = TranslationUtils.translate(extraNoteText);

        } catch (Exception e) {
            MyApplicationKt.logException(e, true);
            e.printStackTrace();

        }
    }

    /**
     * Clears the chosen date, hides the date, time and divider views, and drops deliveryParams.
     * After this, validateCheckout treats the selection as incomplete.
     */
    private void resetDateFields() {

        // Views are found on the activity on each call, so this works after either setup path as
        // long as the activity holds them.
        LinearLayout dateTimeLayout = activity.findViewById(R.id.telrivel_date_time_linearlayout);
        FontEditText editText = activity.findViewById(R.id.date_editText);

        // Typeface and hint are restored along with the text, so the field looks empty after a
        // reset.
        editText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
        String dateHint = CartStrings.INSTANCE.getTelrivelDatePlaceholder_val();
        dateHint = TranslationUtils.translate(dateHint, context.getResources().getString(R.string.hint_date));
        editText.setHint(dateHint);


        LinearLayout timeLayout = activity.findViewById(R.id.time_layout);
        FrameLayout secondDivider = activity.findViewById(R.id.second_divider);

        // Clearing the text and hiding the views leaves no visible date, matching the null
        // deliveryParams set below.
        editText.setText("");
        dateTimeLayout.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        // Nulling deliveryParams also drops any pickup location and time already stored.
        deliveryParams = null;

    }

    private void showExtraNote() {
        try {
            // != compares references, so an empty string built at runtime still passes. Only a
            // null text hides the view.
            if (extraNoteText != "" && extraNoteText != null) {
                // Setting the text does not change visibility, so a note hidden by an earlier call
                // stays hidden here.
                extraNoteView.setText(extraNoteText);

            } else extraNoteView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag picks the color: true gives red for the minimum-order text, false gives the primary
     * text color for the extra note; both are centered.
     */
    private void styleMinValueText(FontTextView minValueText, boolean minOrderText) {
        try {

            // text color
            if (minOrderText)  minValueText.setTextColor(context.getResources().getColor(R.color.red_g));
            else minValueText.setTextColor(context.getResources().getColor(R.color.primary_text_color));

            // text alignment
            minValueText.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows at most one modal progress dialog. It cannot be cancelled, so every lookup path must
     * call dismissProgressDialog.
     */
    private void showProgressDialog() {
        try {
            // Returns early while a dialog is showing, so overlapping lookups share one dialog and
            // a single dismiss closes it.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the dialog window supplies its layout params.
            View alertLayout = inflater.inflate(R.layout.template_progress_popup, null, false);

            AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyDialogTheme);
            alert.setView(alertLayout);
            // Not cancelable: back presses and outside taps do not close it, only
            // dismissProgressDialog does.
            alert.setCancelable(false);
            progressDialog = alert.create();
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the error text for the current type, with configured translations ahead of the local
     * defaults. For shipping the message stays empty and an empty dialog is still shown.
     */
    private void showValidationError() {
        try {
            MessageDialog messageDialog = new MessageDialog();
            String msg = "";

            // Local delivery uses the date message when dates are enabled and the zipcode message
            // otherwise; each passes the configured text and the local resource string to
            // translate.
            if (deliveryType == 1) {
                if (datetimeLocalDeliveryEnabled) {
                    msg = context.getResources().getString(R.string.invalid_telrivel_local_delivery_with_datetime_message);
                    msg = TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelCheckoutErrorLocalDelivery_val(), msg);
                } else {
                    msg = context.getResources().getString(R.string.invalid_telrivel_zipcode_message);
                    msg = TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelCheckoutErrorZipcode_val(), msg);
                }
            } else if (deliveryType == 2) { // store pickup
                msg = context.getResources().getString(R.string.invalid_telrivel_store_pickup_message);
                msg = TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelCheckoutErrorStorePickup_val(), msg);
            }
            // The dialog is shown for every type, with an empty message when msg stayed empty.
            messageDialog.show(activity,"",msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the time spinner from one delivery day and returns true when it has slots; any
     * exception, such as a missing spinner view, also gives false.
     */
    private boolean populateTimeSpinner(TelrivelApi.DeliveryDay day) {
        try {
            // The raw list is captured by the listener below, so each selection indexes into the
            // slots of the day loaded last.
            List timeSlots = day.getTimeSlots();
            // Returns false for an empty slot list, so the caller shows the unavailable message
            // and keeps the date unset.
            if (timeSlots.size() == 0) {
                return false;
            }
            // Slot objects are shown through their toString in the custom item layout.
            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.custom_simple_spinner_item, timeSlots);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AppCompatSpinner timeSpinner = activity.findViewById(R.id.time_spinner);
            timeSpinner.setAdapter(adapter);
            // setSelection(0) can fire onItemSelected for position 0. In the normal mode that
            // records the first slot at once; in instore mode it is ignored.
            timeSpinner.setSelection(0);
            adapter.notifyDataSetChanged();
            // This replaces the listener from an earlier date, so only the latest day's slots can
            // be written into deliveryParams.
            timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In this mode position 0 is not stored, so the first spinner entry works
                        // as a non-choice. Leaving it selected keeps Pickup-Time or Delivery-Time
                        // absent, and validateCheckout then rejects the order.
                        if (AppConfig.instorePickupLocalDeliveryEnabled) {
                            // the first entry is not stored in this mode
                            if (position > 0) {
                                // The cast needs string slots; anything else throws and the catch
                                // skips the put. Example: slots a, b, c and position 2 store c.
                                selectedTimeSlot = (String) timeSlots.get(position);
                                if (deliveryType == 2) {
                                    // deliveryParams may be null here if resetDateFields ran after
                                    // the date was set. The catch below then swallows the failure
                                    // and only selectedTimeSlot is updated.
                                    deliveryParams.put("Pickup-Time", timeSlots.get(position));
                                } else {
                                    deliveryParams.put("Delivery-Time", timeSlots.get(position));
                                }
                            }
                        } else if (position != -1) {
                            // Any real position is stored here, including 0, so the first slot is
                            // a valid choice outside instore mode.
                            selectedTimeSlot = (String) timeSlots.get(position);
                            if (deliveryType == 2) {
                                // With deliveryParams null this put throws and is caught, after
                                // selectedTimeSlot was already set.
                                deliveryParams.put("Pickup-Time", timeSlots.get(position));
                            } else {
                                deliveryParams.put("Delivery-Time", timeSlots.get(position));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Switches the UI to option 0, 1 or 2. The listener is told first, then the zipcode and date
     * state is reset and the delivery config is reloaded. Each call adds listeners again and may
     * start a network lookup.
     */
    private void selectDeliveryType(int type) {
        // deliveryType is set before the listener runs, so a listener that reads it already sees
        // the new option.
        this.deliveryType = type;
        if (optionListener != null) {
            optionListener.onOptionSelected(type);
        }
        // All option views are looked up again on each switch; several are stored in fields for
        // isMinOrderNotMet.
        storeListView = activity.findViewById(R.id.store_lists);
        LinearLayout dateTimeLayout = activity.findViewById(R.id.telrivel_date_time_linearlayout);
        LinearLayout timeLayout = activity.findViewById(R.id.time_layout);
        zipcodeLayout = activity.findViewById(R.id.telrivel_zipcode_layout);
        ImageView zipSearchImage = activity.findViewById(R.id.zipsearch);
        FontEditText zipcodeEditText = activity.findViewById(R.id.telrivel_zipcode_editText);
        zipcodeEditText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
        String zipcodeHint = CartStrings.INSTANCE.getTelrivelPostalCodePlaceholder_val();
        zipcodeHint = TranslationUtils.translate(zipcodeHint, context.getResources().getString(R.string.enter_pincode_hint));
        zipcodeEditText.setHint(zipcodeHint);
        LinearLayout shippingOptionView = activity.findViewById(R.id.telrivel_shipping_layout);
        LinearLayout localDeliveryOptionView = activity.findViewById(R.id.telrivel_local_delivery_layout);
        LinearLayout storePickupOptionView = activity.findViewById(R.id.telrivel_store_pickup_layout);
        LinearLayout selectedStoreView = activity.findViewById(R.id.selected_pickup_location_layout);
        // The selected-store panel starts hidden on every switch; the separate-page pickup branch
        // below may show it again.
        selectedStoreView.setVisibility(View.GONE);

        FrameLayout divider = activity.findViewById(R.id.divider);
        FrameLayout secondDivider = activity.findViewById(R.id.second_divider);
        ImageView shippingImage = activity.findViewById(R.id.telrivel_shipping_image);
        ImageView localDeliveryImage = activity.findViewById(R.id.telrivel_local_delivery_image);
        ImageView storePickupImage = activity.findViewById(R.id.telrivel_store_pickup_image);
        TextView shippingText = activity.findViewById(R.id.telrivel_shipping_text);
        TextView localDeliveryText = activity.findViewById(R.id.telrivel_local_delivery_text);
        TextView storePickupText = activity.findViewById(R.id.telrivel_store_pickup_text);

        autoSearchCard = activity.findViewById(R.id.autoSearchView);
        minValueCard = activity.findViewById(R.id.telrivel_local_storepickup_minimum_value_view);
        minValueText = activity.findViewById(R.id.tv_telrivel_local_storepickup_minimum_values_text);
        extraNoteView = activity.findViewById(R.id.tv_telrivel_ExtraNote);

        // accentColor is empty only if loadAddonConfig did not reach its first step; the app
        // accent is used then.
        if (accentColor.length() == 0) accentColor = AppConstants.ACCENT_COLOR;

        // Both text views are restyled on every switch, before their text and visibility are
        // decided below.
        styleMinValueText(minValueText, true); // min value card
        styleMinValueText(extraNoteView, false); // extra note

        // Clearing the zipcode, its flag and the date state first makes every switch start from an
        // empty selection.
        zipcodeEditText.setText("");
        zipcodeValidated = false;
        resetDateFields();
        // Config is reread on every switch, so minimum values and messages reflect addonConfigJson
        // at the moment of the switch.
        loadDeliveryConfig();

        // Shipping hides all lookup views. deliveryParams stays null from the reset above, which
        // validateCheckout accepts for type 0.
        if (deliveryType == 0) { // shipping
            selectedDeliveryType = deliveryType;
            dateTimeLayout.setVisibility(View.GONE);
            storeListView.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
            autoSearchCard.setVisibility(View.GONE);
            minValueCard.setVisibility(View.GONE);

            // selecting ship, deselecting local delivery and store pick up
            shippingOptionView.setBackgroundColor(Color.parseColor(accentColor));
            localDeliveryOptionView.setBackgroundColor(Color.WHITE);
            storePickupOptionView.setBackgroundColor(Color.WHITE);

            // In dark mode the theme colors are kept and texts and icons are not recolored.
            if (!darkMode) {
                shippingText.setTextColor(Color.WHITE);
                localDeliveryText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                storePickupText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));

                shippingImage.setColorFilter(Color.WHITE);
                localDeliveryImage.setColorFilter(null);
                storePickupImage.setColorFilter(null);
            }

        } else if (deliveryType == 1) { // local delivery
            // With address search on, the zipcode row is hidden and the Places fragment is set up
            // again on each switch.
            if(autoSearchEnabled) {
                try {
                    zipcodeLayout.setVisibility(View.GONE);
                    initPlacesSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                autoSearchCard.setVisibility(View.GONE);
            }

            // min order delivery
            if (minOrderDeliveryEnabled) {
                try {
                    // Example: a cart total of 18.5 against a minimum of 25.0 shows the minimum
                    // card and hides zipcode and search; a total of 25.0 or more hides the card
                    // and brings them back.
                    if (CartActivity.cartTotal < minOrderDeliveryValue) {
                        minValueCard.setVisibility(View.VISIBLE);
                        zipcodeLayout.setVisibility(View.GONE);
                        setCardVisibility(autoSearchCard, false);
                        // replace changes the stored message, so after the first switch the
                        // placeholder is gone. Later calls show the same amount until
                        // loadDeliveryConfig rereads the text.
                        minOrderDeliveryMessage = minOrderDeliveryMessage.replace(amountPlaceholder, PriceFormatter.format(minOrderDeliveryValue));
                        minValueText.setText(minOrderDeliveryMessage);
                        // The extra note is filled only when the minimum card is shown.
                        showExtraNote();

                    } else {
                        minValueCard.setVisibility(View.GONE);
                        // setCardVisibility shows the search card only when address search is
                        // enabled.
                        setCardVisibility(autoSearchCard, true);
                        updateZipcodeLayoutVisibility(zipcodeLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // min order delivery disabled
                updateZipcodeLayoutVisibility(zipcodeLayout);
                minValueCard.setVisibility(View.GONE);
            }

            // These steps run for every local delivery case, so the date layout is hidden here
            // even after the minimum branch.
            selectedDeliveryType = deliveryType;
            divider.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.GONE);
            dateTimeLayout.setVisibility(View.GONE);
            storeListView.setVisibility(View.GONE);

            // selecting local delivery, deselecting shipping and store pick up
            shippingOptionView.setBackgroundColor(Color.WHITE);
            localDeliveryOptionView.setBackgroundColor(Color.parseColor(accentColor));
            storePickupOptionView.setBackgroundColor(Color.WHITE);

            // Only set to text here; when textPincodeEnabled is false the field keeps the input
            // type from its layout.
            if (textPincodeEnabled) zipcodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);

            // A new flag per switch: listeners from this switch share it, while a lookup started
            // under an earlier switch holds its own flag and does not block new ones.
            AtomicReference<Boolean> loading = new AtomicReference<>(false);
            // When the zipcode is hidden and there is no address search, the lookup runs at once
            // with an empty zipcode instead of waiting for input.
            if(!autoSearchEnabled && zipcodeLocalDeliveryHidden){
                zipcodeLayout.setVisibility(View.GONE);
                resetDateFields();
                // Same lookup steps as onZipcodeEditorAction, started without user input.
                showProgressDialog();
                loading.set(true);

                // lookup zipcode
                cartItems = new JSONArray();
                try {
                    List<Product> cartProducts = CartUtils.getCartProducts(cartHelper, "");
                    for (Product cartProduct : cartProducts) {
                        JSONObject cartitem = new JSONObject();
                        cartitem.put("variant_id", StringUtils.getVariantId(cartProduct.optionString));
                        cartitem.put("product_id", cartProduct.productID);
                        cartitem.put("sku",  cartProduct.sku);
                        cartitem.put("quantity", cartProduct.quantity);
                        cartItems.put(cartitem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The lookup receives an empty zipcode together with the current cart items.
                TelrivelApi.validateZipcode(context, "", new ResultCallback<TelrivelApi.TelrivelLookupResult>() {
                    @Override
                    public void onSuccess(TelrivelApi.TelrivelLookupResult result) {
                        try {
                            if (datetimeLocalDeliveryEnabled) {
                                dateTimeLayout.setVisibility(View.VISIBLE);
                            } else {
                                dateTimeLayout.setVisibility(View.GONE);
                            }

                            zipcodeValidated = true;
                            String validZipcode = CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val();
                            validZipcode = TranslationUtils.translate(validZipcode);

                            if (validZipcode.length() > 0) {
                                MessageDialog successDialog = new MessageDialog();
                                successDialog.show(activity,
                                    "",
                                    TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val(),
                                        context.getString(R.string.telrivel_valid_zipcode_message)));
                            }
                            // The date-time views depend on this lookup, and the same success
                            // steps are repeated in lookupZipcode, onZipcodeEditorAction and
                            // lookupPlace. Any change has to be made in all four.
                            secondDivider.setVisibility(View.VISIBLE);

                            // Stored only on success; on failure lookupResult keeps the previous
                            // result.
                            lookupResult = result;
                            zipcodeEditText.clearFocus();
                            loading.set(false);

                            // The zone for result.locationId narrows the datePicker before the
                            // dialog closes.
                            TelrivelApi.fetchDeliveryZone(new ResultCallback<DeliveryZone>() {
                                @Override
                                public void onFailure(String message) {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onSuccess(DeliveryZone zoneResponse) {
                                    StringUtils.applyDeliveryZone(datePicker, zoneResponse);
                                    dismissProgressDialog();
                                }
                            }, result.locationId);
                        } catch (Exception e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        try {
                            // Failure handling matches the typed-zipcode path: dialog closed, flag
                            // cleared, message chosen from config or from the server.
                            dismissProgressDialog();
                            zipcodeEditText.clearFocus();
                            zipcodeValidated = false;

                            MessageDialog failedDialog = new MessageDialog();
                            String errorMessage = CartStrings.INSTANCE.getTelrivelZipcodeErrorMessage_val();
                            errorMessage = TranslationUtils.translate(errorMessage);
                            if (errorMessage.length() == 0) {
                                if (message.equals("generic")) {
                                    errorMessage = context.getString(R.string.generic_long_error_message);
                                } else {
                                    errorMessage = message;
                                }
                            }
                            failedDialog.show(activity, "", errorMessage);
                            loading.set(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, cartItems);

            } else {
                // The search icon runs lookupZipcode with the second divider as the view to
                // reveal; setOnClickListener replaces the listener from any earlier switch.
                zipSearchImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetDateFields();
                        lookupZipcode(activity,zipcodeEditText, loading, dateTimeLayout, secondDivider);
                    }
                });


                // The keyboard action shares the loading flag and views with the search icon
                // through onZipcodeEditorAction.
                zipcodeEditText.setOnEditorActionListener((v, actionId, event) -> onZipcodeEditorAction(zipcodeEditText, loading, dateTimeLayout, secondDivider, v, actionId, event));
            }

            if (!darkMode) {
                shippingText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                localDeliveryText.setTextColor(Color.WHITE);
                storePickupText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));

                shippingImage.setColorFilter(null);
                localDeliveryImage.setColorFilter(Color.WHITE);
                storePickupImage.setColorFilter(null);
            }

        } else if (deliveryType == 2) { // store pick up
            // Address search never applies to pickup, so its card is hidden first.
            autoSearchCard.setVisibility(View.GONE);
            if (minOrderStorePickupEnabled) {
                try {
                    // When the minimum is not met, the option is highlighted and the method
                    // returns. The store list is not loaded, and loadOptionImages at the end is
                    // skipped.
                    if (CartActivity.cartTotal < minOrderPickupValue) {
                        zipcodeLayout.setVisibility(View.GONE);
                        minValueCard.setVisibility(View.VISIBLE);
                        // The message came fresh from loadDeliveryConfig earlier in this call, so
                        // the token is still present when replaced here.
                        minOrderStorePickupMessage = minOrderStorePickupMessage.replace(amountPlaceholder, PriceFormatter.format(minOrderPickupValue));
                        minValueText.setText(minOrderStorePickupMessage);
                        showExtraNote();
                        selectedDeliveryType = deliveryType;
                        // selecting store pick up, deselecting ship and local delivery
                        shippingOptionView.setBackgroundColor(Color.WHITE);
                        localDeliveryOptionView.setBackgroundColor(Color.WHITE);
                        storePickupOptionView.setBackgroundColor(Color.parseColor(accentColor));

                        if (!darkMode) {
                            shippingText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                            localDeliveryText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                            storePickupText.setTextColor(Color.WHITE);

                            shippingImage.setColorFilter(null);
                            localDeliveryImage.setColorFilter(null);
                            storePickupImage.setColorFilter(Color.WHITE);
                        }
                        return;
                    } else {
                        minValueCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when the minimum is disabled, met, or its check threw; the card is hidden in
            // each case.
            minValueCard.setVisibility(View.GONE);
            selectedDeliveryType = deliveryType;
            // Separate-page mode hides all inline views and opens StoreListActivity every time
            // pickup is chosen.
            if (storePickupSeparatePage) {
                storeListView.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);
                // directly open store list activity
                context.startActivity(new Intent(context, StoreListActivity.class));

                // selecting store pick up, deselecting ship and local delivery
                shippingOptionView.setBackgroundColor(Color.WHITE);
                localDeliveryOptionView.setBackgroundColor(Color.WHITE);
                storePickupOptionView.setBackgroundColor(Color.parseColor(accentColor));
                // The panel is hidden when a store index is set and shown when none is.
                // showSelectedStore later sets the final visibility.
                if (StoreListActivity.selectedStoreIndex!=-1) {
                    selectedStoreView.setVisibility(View.GONE);
                } else {
                    selectedStoreView.setVisibility(View.VISIBLE);
                }
                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                    localDeliveryText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                    storePickupText.setTextColor(Color.WHITE);

                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(Color.WHITE);
                }
            } else {
                storeListView.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);
                // The inline list loads from the server; the dialog closes in both callbacks.
                showProgressDialog();
                //load storeList
                try {
                    // Rebuilt from the cart as in the zipcode lookups, then sent with the location
                    // request.
                    cartItems = new JSONArray();
                    List<Product> cartProducts = CartUtils.getCartProducts(cartHelper, "");
                    for (Product cartProduct : cartProducts) {
                        JSONObject cartitem = new JSONObject();
                        cartitem.put("variant_id",  StringUtils.getVariantId(cartProduct.optionString));
                        cartitem.put("product_id", cartProduct.productID);
                        cartitem.put("sku",  cartProduct.sku);
                        cartitem.put("quantity", cartProduct.quantity);
                        cartItems.put(cartitem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Requests pickup locations with 0 and the cart items; the success callback fills
                // the inline list.
                TelrivelApi.fetchPickupLocations(new ResultCallback<TelrivelApi.TelrivelLookupResult>() {
                    @Override
                    public void onFailure(String message) {
                        // Failure closes the dialog and shows the server message, or the generic
                        // resource text for the generic marker; the list stays hidden.
                        dismissProgressDialog();

                        MessageDialog messageDialog = new MessageDialog();
                        if (message.equals("generic")) {
                            messageDialog.show(activity, "", context.getString(R.string.generic_long_error_message));
                        } else {
                            messageDialog.show(activity, "", message);
                        }
                    }

                    @Override
                    public void onSuccess(TelrivelApi.TelrivelLookupResult response) {
                        dismissProgressDialog();
                        // A null response hides the list and both dividers, and lookupResult keeps
                        // its previous value.
                        if (response != null) {
                            // lookupResult is replaced before the empty check, so an empty result
                            // also replaces any earlier stores.
                            lookupResult = response;
                            if (lookupResult.locations.size() == 0) {
                                // With no stores only the list is hidden; both dividers stay
                                // hidden from the reset at the top of this branch.
                                storeListView.setVisibility(View.GONE);
                                return;
                            }
                            // The dividers frame the list only when there is at least one store.
                            divider.setVisibility(View.VISIBLE);
                            storeListView.setVisibility(View.VISIBLE);
                            secondDivider.setVisibility(View.VISIBLE);

                            // init adapter with store list
                            storeAdapter = new PickupStoreAdapter(context, lookupResult.locations);
                            // The first store counts as selected before any tap, so
                            // buildShippingAddress and attachPickupLocation already use index 0.
                            selectedStoreIndex = 0;
                            storeListView.setAdapter(storeAdapter);
                            // A ListView inside a scrolling parent needs its height set from its
                            // items, or it shows only one row.
                            StringUtils.setListViewHeight(storeListView);
                        } else {
                            storeListView.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            secondDivider.setVisibility(View.GONE);
                        }
                    }
                }, 0, cartItems);

                // store click listener
                storeListView.setOnItemClickListener((parent, view, position, id) -> onStoreItemSelected(secondDivider, parent, view, position, id));
                // selecting store pick up, deselecting ship and local delivery
                shippingOptionView.setBackgroundColor(Color.WHITE);
                localDeliveryOptionView.setBackgroundColor(Color.WHITE);
                storePickupOptionView.setBackgroundColor(Color.parseColor(accentColor));
                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                    localDeliveryText.setTextColor(Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR));
                    storePickupText.setTextColor(Color.WHITE);

                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(Color.WHITE);
                }
            }


        }

        // Reached on every path except the unmet pickup minimum, which returns early.
        loadOptionImages(deliveryType);
    }

    /**
     * Does nothing when no dialog is showing, so several callbacks of one lookup can call it.
     */
    final void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reads images, credentials, flags and options from AppConfig.addonConfigJson. After
     * "options", the keys read with getBoolean, getString and getInt without a has() check are
     * required. If one is missing, the exception skips every setting after it.
     */
    private void loadAddonConfig() {

        try {
            // Reset to the app accent on every load, so an earlier bg_color does not linger once
            // the key is gone.
            accentColor = AppConstants.ACCENT_COLOR;
            LinearLayout storePickupLayout = activity.findViewById(R.id.telrivel_store_pickup_layout);
            LinearLayout shippingLayout = activity.findViewById(R.id.telrivel_shipping_layout);
            LinearLayout localDeliveryLayout = activity.findViewById(R.id.telrivel_local_delivery_layout);
            ImageView shippingImage = activity.findViewById(R.id.telrivel_shipping_image);
            ImageView localDeliveryImage = activity.findViewById(R.id.telrivel_local_delivery_image);
            ImageView storePickupImage = activity.findViewById(R.id.telrivel_store_pickup_image);
            dateTimeLayout = activity.findViewById(R.id.telrivel_date_time_linearlayout);
            LinearLayout dateLinearLayout = activity.findViewById(R.id.date_linear);
            autoSearchCard = activity.findViewById(R.id.autoSearchView);
            zipcodeLayout = activity.findViewById(R.id.telrivel_zipcode_layout);

            // Without delivery_options every setting keeps its default and imageSize stays 0.
            if (AppConfig.addonConfigJson.has("delivery_options")) {
                // All six image keys are read with getString, so one missing key throws and skips
                // every later setting, options included.
                if (AppConfig.addonConfigJson.getJSONObject("delivery_options").has("images")) {
                    JSONObject imagesjsonObject = AppConfig.addonConfigJson.getJSONObject("delivery_options").getJSONObject("images");
                    shippingOffImageUrl = imagesjsonObject.getString("shipping_off");
                    shippingOnImageUrl = imagesjsonObject.getString("shipping_on");
                    storePickupOffImageUrl = imagesjsonObject.getString("store_pickup_off");
                    storePickupOnImageUrl = imagesjsonObject.getString("store_pickup_on");
                    localDeliveryOffImageUrl = imagesjsonObject.getString("local_delivery_off");
                    localDeliveryOnImageUrl = imagesjsonObject.getString("local_delivery_on");

                }

                if(AppConfig.addonConfigJson.getJSONObject("delivery_options").has("credentials")) {
                    JSONObject defaultlocationjsonObject = AppConfig.addonConfigJson.getJSONObject("delivery_options").getJSONObject("credentials");
                    // Credentials, config and flags keys are checked one by one; an absent key
                    // keeps the previous value.
                    if(defaultlocationjsonObject.has("mapApiKey")) {
                        mapApiKey = defaultlocationjsonObject.getString("mapApiKey");
                    }
                }

                if(AppConfig.addonConfigJson.getJSONObject("delivery_options").has("config")) {
                    JSONObject defaultConfigObject = AppConfig.addonConfigJson.getJSONObject("delivery_options").getJSONObject("config");
                    if(defaultConfigObject.has("autoSearchCountryCode")) {
                        autoSearchCountryCode = defaultConfigObject.getString("autoSearchCountryCode");
                    }
                    if(defaultConfigObject.has("placeholder_color")) {
                        placeholderColor = defaultConfigObject.getString("placeholder_color");
                    }
                }

                if(AppConfig.addonConfigJson.getJSONObject("delivery_options").has("flags")) {
                    JSONObject defaultFlagsObject = AppConfig.addonConfigJson.getJSONObject("delivery_options").getJSONObject("flags");
                    if(defaultFlagsObject.has("autoSearchDeliveryEnabled")) {
                        autoSearchEnabled = defaultFlagsObject.getBoolean("autoSearchDeliveryEnabled");
                    }
                }

                // options is required once delivery_options exists; without it nothing below is
                // read.
                JSONObject jsonObject = AppConfig.addonConfigJson.getJSONObject("delivery_options").getJSONObject("options");
                if (jsonObject.has("hidezipcode_local_delivery")) {
                    zipcodeLocalDeliveryHidden = jsonObject.getBoolean("hidezipcode_local_delivery");
                }

                if (jsonObject.has("datetime_store_picker")) {
                    datetimeStorePickerEnabled = jsonObject.getBoolean("datetime_store_picker");
                }
                if (jsonObject.has("datetime_local_delivery")) {
                    datetimeLocalDeliveryEnabled = jsonObject.getBoolean("datetime_local_delivery");
                }

                if (jsonObject.has("hidetimeslot_local_delivery")) {
                    timeslotLocalDeliveryHidden = jsonObject.getBoolean("hidetimeslot_local_delivery");
                }

                if (jsonObject.has("hidetimeslot_store_pickup")) {
                    timeslotStorePickupHidden = jsonObject.getBoolean("hidetimeslot_store_pickup");
                }

                if (jsonObject.has("storepickup_separate_page_enabled")) {
                    storePickupSeparatePage = jsonObject.getBoolean("storepickup_separate_page_enabled");
                }

                if (jsonObject.has("image_size")) {
                    // Converted from dp to pixels by StringUtils.dpToPx; the layout params change
                    // only for a positive result.
                    imageSize = StringUtils.dpToPx(jsonObject.getInt("image_size"));
                    if (imageSize > 0) {
                        ViewGroup.LayoutParams layoutParams = shippingImage
                            .getLayoutParams();
                        layoutParams.width = imageSize;
                        layoutParams.height = imageSize;
                        shippingImage.setLayoutParams(layoutParams);

                        layoutParams = localDeliveryImage
                            .getLayoutParams();
                        layoutParams.width = imageSize;
                        layoutParams.height = imageSize;
                        localDeliveryImage.setLayoutParams(layoutParams);

                        layoutParams = storePickupImage
                            .getLayoutParams();
                        layoutParams.width = imageSize;
                        layoutParams.height = imageSize;
                        storePickupImage.setLayoutParams(layoutParams);
                    }
                }

                // 0 means no size was configured, or the configured value converted to 0 px; 40 dp
                // is used instead.
                if (imageSize == 0) imageSize = StringUtils.dpToPx(40.0); // setting default image size

                // These three flags show or hide each option. All use getBoolean without a has
                // check, so a missing one stops the rest.
                if (jsonObject.getBoolean("local_delivery_enabled")) {
                    localDeliveryLayout.setVisibility(View.VISIBLE);
                } else {
                    localDeliveryLayout.setVisibility(View.GONE);
                }

                if (jsonObject.getBoolean("shipping_enabled")) {
                    shippingLayout.setVisibility(View.VISIBLE);
                } else {
                    shippingLayout.setVisibility(View.GONE);
                }
                if (jsonObject.getBoolean("store_pickup_enabled")) {
                    storePickupLayout.setVisibility(View.VISIBLE);
                } else {
                    storePickupLayout.setVisibility(View.GONE);
                }
                // Read without a has check, like the option flags above.
                darkMode = jsonObject.getBoolean("dark_mode");

                // setting date format
                outputDateFormat = jsonObject.getString("output_date_format");
                // The starting option index; the switch below leaves deliveryType unchanged for
                // values outside 0 to 2.
                int defaultValue = jsonObject.getInt("default");

                // Only 0, 1 or 2 change the starting option. Any other value keeps the current
                // deliveryType.
                switch (defaultValue) {
                    case 2:
                        deliveryType = 2;
                        break;
                    case 1:
                        deliveryType = 1;
                        break;
                    case 0:
                        deliveryType = 0;
                        break;
                }

                // set accent / bg color
                if (jsonObject.has("bg_color")) {
                    if (jsonObject.getString("bg_color").length() > 0) {
                        accentColor = jsonObject.getString("bg_color");
                    }
                }

                // Last required key; an exception before it leaves textPincodeEnabled at its
                // previous value.
                textPincodeEnabled = jsonObject.getBoolean("text_pincode_enabled");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity-side setup. Config must load before the first selectDeliveryType, which needs the
     * flags and the default type. The date listener and picker are created only after that first
     * call.
     */
    private void setupDeliveryOptions() {

        // Both containers are hidden together when the feature flag is off, and nothing else is
        // set up.
        LinearLayout optionsLayout = activity.findViewById(R.id.telrivel_choose_delivery_option_layout);
        RelativeLayout telrivelContainer = activity.findViewById(R.id.telrivelContainer);

        if (AppConfig.telrivelDeliveryOptionsEnabled) {
            optionsLayout.setVisibility(View.VISIBLE);
            telrivelContainer.setVisibility(View.VISIBLE);
            LinearLayout storePickupLayout = activity.findViewById(R.id.telrivel_store_pickup_layout);
            LinearLayout shippingLayout = activity.findViewById(R.id.telrivel_shipping_layout);
            LinearLayout localDeliveryLayout = activity.findViewById(R.id.telrivel_local_delivery_layout);
            TextView shippingText = activity.findViewById(R.id.telrivel_shipping_text);
            TextView localDeliveryText = activity.findViewById(R.id.telrivel_local_delivery_text);
            TextView storePickupText = activity.findViewById(R.id.telrivel_store_pickup_text);
            LinearLayout timeLayout = activity.findViewById(R.id.time_layout);
            FontEditText editText = activity.findViewById(R.id.date_editText);

            // Sets the date field's font and hint at setup; resetDateFields repeats the same steps
            // later.
            editText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            String dateHint = CartStrings.INSTANCE.getTelrivelDatePlaceholder_val();
            dateHint = TranslationUtils.translate(dateHint, context.getResources().getString(R.string.hint_date));
            editText.setHint(dateHint);
            //String shipping text
            String shipping = CartStrings.INSTANCE.getTelrivelShipping_val();
            // Each label passes the translated cart string and a local resource string to
            // translate.
            shipping = TranslationUtils.translate(shipping, context.getString(R.string.shipping_text));
            shippingText.setText(shipping);
            String localDelivery = CartStrings.INSTANCE.getTelrivelLocalDelivery_val();
            localDelivery = TranslationUtils.translate(localDelivery, context.getString(R.string.delivery_slot_text));
            localDeliveryText.setText(localDelivery);
            String storePickup = CartStrings.INSTANCE.getTelrivelStorePickup_val();
            storePickup = TranslationUtils.translate(storePickup, context.getString(R.string.store_pickup_text));
            storePickupText.setText(storePickup);


            loadAddonConfig();

            // Applies the starting option; a lookup may start here, before calendar,
            // dateSetListener and datePicker exist.
            selectDeliveryType(deliveryType);

            // The only place calendar is assigned; showDateTimeSlots reads it when it builds a new
            // picker.
            calendar = Calendar.getInstance();


            // Each option click calls selectDeliveryType, which redoes the whole switch even when
            // the same option is tapped again.
            shippingLayout.setOnClickListener(view -> selectShipping(view));


            localDeliveryLayout.setOnClickListener((this::selectLocalDelivery));


            storePickupLayout.setOnClickListener((this::selectStorePickup));

            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // Stays null if both formatting branches fail; see the substring step below.
                    String dayName = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // LocalDate months run from 1, while the picker passes a 0-based
                            // month, hence the +1. Locale.US keeps the day name in English
                            // whatever the device language.
                            dayName = DateTimeFormatter.ofPattern("EEEE", Locale.US).format(LocalDate.of(year, monthOfYear + 1, dayOfMonth));
                        } else {
                            // The deprecated Date constructor counts years from 1900 and takes a
                            // 0-based month, so the year passed here is off by 1900 and the day is
                            // shifted back by one. That shift changes the weekday name that comes
                            // out.
                            dayName = new SimpleDateFormat("EEEE", Locale.US).format(new Date(year, monthOfYear, dayOfMonth - 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // dayName is lower-cased only in its first letter, "Monday" becomes "monday",
                    // to match DeliveryDay.getDayName(). If both branches above failed, dayName is
                    // still null here and this line throws.
                    dayName = dayName.substring(0, 1).toLowerCase() + dayName.substring(1);
                    // A fresh Calendar keeps the current time of day and takes only the picked
                    // year, month and day.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date selectedDate = cal.getTime();
                    // The override date is compared by its formatted string, so only calendar
                    // fields covered by TelrivelApi.dateFormat take part in the match. The time of
                    // day taken from Calendar.getInstance() does not matter unless that format
                    // includes it.
                    String selectedDateString = TelrivelApi.dateFormat.format(selectedDate);

                    // Every delivery day whose name matches is processed. If two entries share a
                    // day name, the later one overwrites deliveryParams written by the earlier
                    // one.
                    for (int i = 0; i < lookupResult.deliveryDays.size(); i++) {
                        // A null entry is skipped and the scan moves on to the next day.
                        if (lookupResult.deliveryDays.get(i) == null) continue;

                        TelrivelApi.DeliveryDay deliveryDay = lookupResult.deliveryDays.get(i);
                        // Example: a picked Tuesday gives tuesday, and an entry is used only when
                        // its getDayName equals that string.
                        if (dayName.equals(deliveryDay.getDayName())) {
                            // An override day replaces the weekday's rules only on the exact
                            // override date. On other dates with the same weekday name the regular
                            // entry applies.
                            if (lookupResult.overrideDay != null && selectedDateString.equals(TelrivelApi.dateFormat.format(lookupResult.overrideDate))) {
                                deliveryDay = lookupResult.overrideDay;
                            }
                            // selectedStoreIndex must be a valid index into lookupResult.locations
                            // when the type is pickup. At -1 the get call throws, and nothing
                            // catches it in this listener.
                            if (deliveryType == 2 && TelrivelApi.isBlackoutDay(lookupResult.locations.get(selectedStoreIndex), dayName)) {
                                MessageDialog messageDialog = new MessageDialog();
                                messageDialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.store_pickup_blackout_error_message));
                                return;
                            }
                            // For shipping neither flag applies, so the spinner path is taken.
                            Boolean hideTimeSlotView = false;
                            if (deliveryType == 2) {
                                hideTimeSlotView = timeslotStorePickupHidden;
                            } else if (deliveryType == 1) {
                                hideTimeSlotView = timeslotLocalDeliveryHidden;
                            }
                            // With time slots shown, an empty slot list stops here without writing
                            // the date.
                            if (!hideTimeSlotView) {
                                //conditionally populate time spinner
                                if (!populateTimeSpinner(deliveryDay)) {
                                    // show alert dialog
                                    MessageDialog failedDialog = new MessageDialog();
                                    failedDialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.telrivel_delivery_slot_unavailable_message));
                                    return;
                                }
                                // The date field always shows "MMM dd, yyyy", while the value sent
                                // in putDeliveryDate uses the configured outputDateFormat. The two
                                // can differ.
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

                                editText.setText(sdf.format(selectedDate));
                                // The time row appears only once the spinner has slots.
                                timeLayout.setVisibility(View.VISIBLE);

                                try {
                                    // putDeliveryDate replaces deliveryParams with a fresh object.
                                    // It runs after populateTimeSpinner, and the spinner's
                                    // listener writes into whatever deliveryParams holds when a
                                    // slot is chosen.
                                    putDeliveryDate(selectedDate, deliveryDay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With time slots hidden, only the date is written and no time key
                                // is added.
                                timeLayout.setVisibility(View.GONE);
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                                editText.setText(sdf.format(selectedDate));
                                try {
                                    putDeliveryDate(selectedDate, deliveryDay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };


            // date picker

            datePicker = DatePickerDialog.newInstance(
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            );


            // Activity taps go through onDateFieldClick with its one-second window.
            editText.setOnClickListener((this::onDateFieldClick));

            if (!placeholderColor.isEmpty()) {
                // The hint color is applied only when config gave one.
                editText.setHintTextColor(Color.parseColor(placeholderColor));
            }
        } else {
            optionsLayout.setVisibility(View.GONE);
            telrivelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment-side twin of setupDeliveryOptions. Views here come from fragmentView, but the
     * methods it calls still look up views through activity.
     */
    private void setupDeliveryOptionsFromFragment(View fragmentView) {

        LinearLayout optionsLayout = fragmentView.findViewById(R.id.telrivel_choose_delivery_option_layout);
        RelativeLayout telrivelContainer = fragmentView.findViewById(R.id.telrivelContainer);

        // The same feature flag as the activity path decides whether anything is set up.
        if (AppConfig.telrivelDeliveryOptionsEnabled) {
            optionsLayout.setVisibility(View.VISIBLE);
            telrivelContainer.setVisibility(View.VISIBLE);
            LinearLayout storePickupLayout = fragmentView.findViewById(R.id.telrivel_store_pickup_layout);
            LinearLayout shippingLayout = fragmentView.findViewById(R.id.telrivel_shipping_layout);
            LinearLayout localDeliveryLayout = fragmentView.findViewById(R.id.telrivel_local_delivery_layout);
            TextView shippingText = fragmentView.findViewById(R.id.telrivel_shipping_text);
            TextView localDeliveryText = fragmentView.findViewById(R.id.telrivel_local_delivery_text);
            TextView storePickupText = fragmentView.findViewById(R.id.telrivel_store_pickup_text);
            LinearLayout timeLayout = fragmentView.findViewById(R.id.time_layout);
            FontEditText editText = fragmentView.findViewById(R.id.date_editText);

            editText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            String dateHint = CartStrings.INSTANCE.getTelrivelDatePlaceholder_val();
            dateHint = TranslationUtils.translate(dateHint, context.getResources().getString(R.string.hint_date));
            editText.setHint(dateHint);
            //String shipping text
            String shipping = CartStrings.INSTANCE.getTelrivelShipping_val();
            shipping = TranslationUtils.translate(shipping,context.getString(R.string.shipping_text));
            shippingText.setText(shipping);
            String localDelivery = CartStrings.INSTANCE.getTelrivelLocalDelivery_val();
            localDelivery = TranslationUtils.translate(localDelivery,context.getString(R.string.delivery_slot_text));
            localDeliveryText.setText(localDelivery);
            String storePickup = CartStrings.INSTANCE.getTelrivelStorePickup_val();
            storePickup = TranslationUtils.translate(storePickup,context.getString(R.string.store_pickup_text));
            storePickupText.setText(storePickup);


            // Config reading goes through activity lookups, like every helper this setup calls.
            loadAddonConfig();

            // The first switch runs before the listeners and picker below exist, as in the
            // activity path.
            selectDeliveryType(deliveryType);

            calendar = Calendar.getInstance();


            shippingLayout.setOnClickListener(view -> selectShipping(view));


            // These lambdas play the same role as the method references in the activity path.
            localDeliveryLayout.setOnClickListener((view -> selectLocalDelivery(view)));


            storePickupLayout.setOnClickListener((view -> selectStorePickup(view)));

            // Same date handling as the activity listener, capturing this path's date field and
            // time row.
            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String dayName = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            dayName = DateTimeFormatter.ofPattern("EEEE", Locale.US).format(LocalDate.of(year, monthOfYear + 1, dayOfMonth));
                        } else {
                            dayName = new SimpleDateFormat("EEEE", Locale.US).format(new Date(year, monthOfYear, dayOfMonth - 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null dayName throws here, as in the activity listener.
                    dayName = dayName.substring(0, 1).toLowerCase() + dayName.substring(1);
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date selectedDate = cal.getTime();
                    String selectedDateString = TelrivelApi.dateFormat.format(selectedDate);

                    // Unlike the activity version, this loop has no null check on entries, so a
                    // null day in the list throws here.
                    for (int i = 0; i < lookupResult.deliveryDays.size(); i++) {
                        TelrivelApi.DeliveryDay deliveryDay = lookupResult.deliveryDays.get(i);
                        if (dayName.equals(deliveryDay.getDayName())) {
                            if (lookupResult.overrideDay != null && selectedDateString.equals(TelrivelApi.dateFormat.format(lookupResult.overrideDate))) {
                                deliveryDay = lookupResult.overrideDay;
                            }

                            // For pickup the store index has to point into lookupResult.locations,
                            // as in the activity listener.
                            if (deliveryType == 2 && TelrivelApi.isBlackoutDay(lookupResult.locations.get(selectedStoreIndex), dayName)) {
                                MessageDialog messageDialog = new MessageDialog();
                                messageDialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.store_pickup_blackout_error_message));
                                return;
                            }
                            Boolean hideTimeSlotView = false;
                            if (deliveryType == 2) {
                                hideTimeSlotView = timeslotStorePickupHidden;
                            } else if (deliveryType == 1) {
                                hideTimeSlotView = timeslotLocalDeliveryHidden;
                            }
                            if (!hideTimeSlotView) {
                                //conditionally populate time spinner
                                if (!populateTimeSpinner(deliveryDay)) {
                                    // show alert dialog
                                    MessageDialog failedDialog = new MessageDialog();
                                    failedDialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.telrivel_delivery_slot_unavailable_message));
                                    return;
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

                                editText.setText(sdf.format(selectedDate));
                                timeLayout.setVisibility(View.VISIBLE);

                                try {
                                    putDeliveryDate(selectedDate, deliveryDay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                timeLayout.setVisibility(View.GONE);
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                                editText.setText(sdf.format(selectedDate));
                                try {
                                    putDeliveryDate(selectedDate, deliveryDay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };


            // date picker

            datePicker = DatePickerDialog.newInstance(
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            );


            // The field opens the picker through showDatePickerFromFragment.
            editText.setOnClickListener(view -> showDatePickerFromFragment(view));
        } else {
            optionsLayout.setVisibility(View.GONE);
            telrivelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler for the shipping option; the view argument is unused.
     */
    private void selectShipping(View view) {
        selectDeliveryType(0);
    }

    /**
     * Sets up the Places autocomplete fragment. The SDK is initialized once per process, so a
     * different mapApiKey later has no effect. A chosen place is checked through lookupPlace with
     * its coordinates only.
     */
    void initPlacesSearch() {
        try {
            // mapApiKey has to be loaded before this first runs, which loadAddonConfig does ahead
            // of the first switch.
            if (!Places.isInitialized()) {
                Places.initialize(activity.getApplicationContext(), mapApiKey);
            }
            AutocompleteSupportFragment autocompleteFragment;

            // The fragment lookup needs cartFragment, which only the fragment constructor sets.
            if (fromFragment) {
                autocompleteFragment = (AutocompleteSupportFragment) cartFragment.getChildFragmentManager().findFragmentById(R.id.autocomplete_fragment);
            } else {
                autocompleteFragment = (AutocompleteSupportFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
            }

            // Without the fragment nothing is configured, and no selection can reach lookupPlace.
            if (autocompleteFragment != null) {
                String zipsearchhint = CartStrings.INSTANCE.getTelrivelPostalCodePlaceholder_val();
                zipsearchhint = TranslationUtils.translate(zipsearchhint, context.getResources().getString(R.string.enter_pincode_hint));
                autocompleteFragment.setHint(zipsearchhint);

                // The inner search field is styled directly: ellipsis at the end, the same hint,
                // and 16 sp text.
                EditText editText = autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
                editText.setEllipsize(TextUtils.TruncateAt.END);
                editText.setHint(zipsearchhint);
                editText.setTextSize(16);
                // A null or empty country code leaves the search unrestricted.
                if (autoSearchCountryCode != null && !autoSearchCountryCode.equals("")) {
                    autocompleteFragment.setCountry(autoSearchCountryCode);
                }
                // Only ID, NAME and LAT_LNG are requested, and lookupPlace uses only LAT_LNG.
                autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
                autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        lookupPlace(place.getLatLng());

                    }

                    @Override
                    public void onError(Status status) {
                        // Errors are only logged; the UI stays as it is.
                        Log.i("CartActivityS", "An error occurred: " + status);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the store chosen on the separate store-list page and loads its dates. It does nothing
     * unless pickup, Telrivel and separate-page mode are all active. storeIndex -1 hides the panel.
     */
    public void showSelectedStore(TelrivelApi.TelrivelLookupResult result, int storeIndex) {
        try {
            if (!(deliveryType == 2 && AppConfig.telrivelDeliveryOptionsEnabled && storePickupSeparatePage))
                return;
            FontTextView storeAddress1 = activity.findViewById(R.id.store_address1);
            FontTextView storeAddress2 = activity.findViewById(R.id.store_address2);
            FontTextView storeCity = activity.findViewById(R.id.store_city);
            FontTextView storePinCode = activity.findViewById(R.id.store_postal_code);
            FontTextView storeCountry = activity.findViewById(R.id.store_country);


            LinearLayout selectedStoreView = activity.findViewById(R.id.selected_pickup_location_layout);
            selectedStoreView.setVisibility(View.GONE);
            FontTextView changeStore = activity.findViewById(R.id.change_text);
            // The change label is wired to reopen the store list each time this runs.
            changeStore.setOnClickListener(view -> openStoreList(view));

            List<TelrivelApi.PickupStore> stores = result.locations;
            // Example: storeIndex 2 with three stores shows the third; -1 or a null list hides the
            // panel.
            if (stores != null && storeIndex != -1) {
                TelrivelApi.PickupStore store = stores.get(storeIndex);
                selectedStoreView.setVisibility(View.VISIBLE);
                // Company and first address line are joined with a dash on one line.
                storeAddress1.setText(store.getCompany() + " - " + store.getAddress1());


                // Only the visibility is set to GONE here; it is never set back to VISIBLE in this
                // method.
                if (store.getAddress2().isEmpty())
                    storeAddress2.setVisibility(View.GONE);
                storeAddress2.setText(store.getAddress2());
                String cityName = store.getCity();
                // With a non-empty state the line reads city, comma, state; otherwise the city
                // alone.
                storeCity.setText((store.getState().length() > 0) ? cityName + ", " + store.getState() : cityName);
                storePinCode.setText(store.getPostalCode());
                storeCountry.setText(store.getCountry());

                // lookupResult and the index are taken from the arguments before showDateTimeSlots
                // reads them.
                lookupResult = result;
                selectedStoreIndex = storeIndex;
                showDateTimeSlots(lookupResult.locations.get(selectedStoreIndex));
            } else selectedStoreView.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zipcode lookup started from the search icon. The keyboard is hidden on both the early-return
     * and the normal path. The activity parameter shadows the field and is not used for the
     * dialogs or the keyboard.
     */
    void lookupZipcode(Activity activity, FontEditText zipcodeEditText, AtomicReference<Boolean> loading, LinearLayout dateTimeLayout, FrameLayout timeLayout) {
        // The click listener resets first as well, so a tap clears the date state before this
        // check.
        resetDateFields();
        // An empty field or a running lookup only hides the keyboard.
        if (zipcodeEditText.getText().length() == 0 || loading.get()) {
            hideKeyboard(this.activity, zipcodeEditText);
            return;
        }

        showProgressDialog();
        loading.set(true);

        // lookup zipcode
        cartItems = new JSONArray();
        try {
            List<Product> cartProducts = CartUtils.getCartProducts(cartHelper, "");
            for (Product cartProduct : cartProducts) {
                JSONObject cartitem = new JSONObject();
                cartitem.put("variant_id",  StringUtils.getVariantId(cartProduct.optionString));
                cartitem.put("product_id", cartProduct.productID);
                cartitem.put("sku",  cartProduct.sku);
                cartitem.put("quantity", cartProduct.quantity);
                cartItems.put(cartitem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request and callbacks as the editor-action path.
        TelrivelApi.validateZipcode(context, zipcodeEditText.getText().toString(), new ResultCallback<TelrivelApi.TelrivelLookupResult>() {
            @Override
            public void onSuccess(TelrivelApi.TelrivelLookupResult result) {
                try {
                    if (datetimeLocalDeliveryEnabled) {
                        dateTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        dateTimeLayout.setVisibility(View.GONE);
                    }

                    zipcodeValidated = true;
                    String validZipcode = CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val();
                    validZipcode = TranslationUtils.translate(validZipcode);

                    if (validZipcode.length() > 0) {
                        MessageDialog successDialog = new MessageDialog();
                        successDialog.show(TelrivelDeliveryManager.this.activity,
                            "",
                            TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val(),
                                context.getString(R.string.telrivel_valid_zipcode_message)));
                    }
                    timeLayout.setVisibility(View.VISIBLE);

                    lookupResult = result;
                    zipcodeEditText.clearFocus();
                    loading.set(false);

                    TelrivelApi.fetchDeliveryZone(new ResultCallback<DeliveryZone>() {
                        @Override
                        public void onFailure(String message) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(DeliveryZone zoneResponse) {
                            StringUtils.applyDeliveryZone(datePicker, zoneResponse);
                            dismissProgressDialog();
                        }
                    }, result.locationId);
                } catch (Exception e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                try {
                    dismissProgressDialog();
                    zipcodeEditText.clearFocus();
                    zipcodeValidated = false;

                    MessageDialog failedDialog = new MessageDialog();
                    String errorMessage = CartStrings.INSTANCE.getTelrivelZipcodeErrorMessage_val();
                    errorMessage = TranslationUtils.translate(errorMessage);
                    if (errorMessage.length() == 0) {
                        if (message.equals("generic")) {
                            errorMessage = context.getString(R.string.generic_long_error_message);
                        } else {
                            errorMessage = message;
                        }
                    }
                    failedDialog.show(TelrivelDeliveryManager.this.activity, "", errorMessage);
                    loading.set(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, cartItems);

        // The keyboard is hidden right after the request starts, before its result arrives.
        hideKeyboard(this.activity, zipcodeEditText);
    }


    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    public void setOptionListener(OptionSelectionListener listener) {
        this.optionListener = listener;
    }

    /**
     * setOptionListener can only run after a constructor returns, so the switch made during setup
     * is never reported.
     */
    public interface OptionSelectionListener {
        void onOptionSelected(int optionIndex);
    }

    /**
     * Checks a location picked through address search instead of a zipcode. It uses its own
     * loading flag, so it is not guarded against overlapping lookups.
     */
    void lookupPlace(LatLng latLng) {
        // Looks up the date layout itself, unlike the zipcode paths, which receive it from the
        // caller.
        LinearLayout dateTimeLayout = activity.findViewById(R.id.telrivel_date_time_linearlayout);
        AtomicReference<Boolean> loading = new AtomicReference<>(false);
        resetDateFields();
        showProgressDialog();
        loading.set(true);

        // lookup zipcode
        cartItems = new JSONArray();
        try {
            List<Product> cartProducts = CartUtils.getCartProducts(cartHelper, "");
            for (Product cartProduct : cartProducts) {
                JSONObject cartitem = new JSONObject();
                cartitem.put("variant_id",  StringUtils.getVariantId(cartProduct.optionString));
                cartitem.put("product_id", cartProduct.productID);
                cartitem.put("sku",  cartProduct.sku);
                cartitem.put("quantity", cartProduct.quantity);
                cartItems.put(cartitem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


            // The location request sends the picked coordinates together with the cart items.
            TelrivelApi.validateLocation(context, latLng, new ResultCallback<TelrivelApi.TelrivelLookupResult>() {
                @Override
                public void onSuccess(TelrivelApi.TelrivelLookupResult result) {
                    try {
                        if (datetimeLocalDeliveryEnabled) {
                            dateTimeLayout.setVisibility(View.VISIBLE);
                        } else {
                            dateTimeLayout.setVisibility(View.GONE);
                        }

                        zipcodeValidated = true;
                        String validZipcode = CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val();
                        validZipcode = TranslationUtils.translate(validZipcode);

                        if (validZipcode.length() > 0) {
                            MessageDialog successDialog = new MessageDialog();
                            successDialog.show(activity,
                                "",
                                TranslationUtils.translate(CartStrings.INSTANCE.getTelrivelZipcodeValidMessage_val(),
                                    context.getString(R.string.telrivel_valid_zipcode_message)));
                        }

                        // Unlike the zipcode paths, success here leaves focus and the dividers as
                        // they are.
                        lookupResult = result;
                        loading.set(false);

                        TelrivelApi.fetchDeliveryZone(new ResultCallback<DeliveryZone>() {
                            @Override
                            public void onFailure(String message) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onSuccess(DeliveryZone zoneResponse) {
                                StringUtils.applyDeliveryZone(datePicker, zoneResponse);
                                dismissProgressDialog();
                            }
                        }, result.locationId);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    try {
                        dismissProgressDialog();
                        // A failed place lookup clears zipcodeValidated, so validateCheckout
                        // rejects local delivery while params are null.
                        zipcodeValidated = false;

                        MessageDialog failedDialog = new MessageDialog();
                        String errorMessage = CartStrings.INSTANCE.getTelrivelZipcodeErrorMessage_val();
                        errorMessage = TranslationUtils.translate(errorMessage);
                        if (errorMessage.length() == 0) {
                            if (message.equals("generic")) {
                                errorMessage = context.getString(R.string.generic_long_error_message);
                            } else {
                                errorMessage = message;
                            }
                        }
                        failedDialog.show(activity, "", errorMessage);
                        loading.set(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, cartItems);
    }

    /**
     * Reapplies the minimum-order UI for the last selected type, then reports whether the minimum
     * card is showing. When it is, the date fields are also cleared so checkout cannot go on with
     * a stale date.
     */
    public boolean isMinOrderNotMet () {
        // Nothing is re-evaluated before the first selectDeliveryType; the answer then rests on
        // minValueCard alone.
        if (selectedDeliveryType!=null){
            if (selectedDeliveryType == 1){ // min check order local delivery
                if (minOrderDeliveryEnabled) {
                    try {
                        // Compared against the cart total at call time, so a cart change since the
                        // last switch is reflected.
                        if (CartActivity.cartTotal < minOrderDeliveryValue) {
                            zipcodeLayout.setVisibility(View.GONE);
                            dateTimeLayout.setVisibility(View.GONE);
                            minValueCard.setVisibility(View.VISIBLE);
                            minOrderDeliveryMessage = minOrderDeliveryMessage.replace(amountPlaceholder, PriceFormatter.format(minOrderDeliveryValue));
                            minValueText.setText(minOrderDeliveryMessage);
                            showExtraNote();
                            setCardVisibility(autoSearchCard, false);

                        } else {
                            minValueCard.setVisibility(View.GONE);
                            updateZipcodeLayoutVisibility(zipcodeLayout);
                            setCardVisibility(autoSearchCard, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    minValueCard.setVisibility(View.GONE);
                    setCardVisibility(autoSearchCard, true);
                    updateZipcodeLayoutVisibility(zipcodeLayout);
                }
            } else if (selectedDeliveryType == 2) { // min check order store pickup
                if (minOrderStorePickupEnabled) {
                    try {
                        // An unmet minimum hides the store list and shows the card; a met one
                        // shows the list again.
                        if (CartActivity.cartTotal < minOrderPickupValue) {
                            storeListView.setVisibility(View.GONE);
                            minValueCard.setVisibility(View.VISIBLE);
                            minOrderStorePickupMessage = minOrderStorePickupMessage.replace(amountPlaceholder, PriceFormatter.format(minOrderPickupValue));
                            minValueText.setText(minOrderStorePickupMessage);
                            showExtraNote();
                        } else {
                            storeListView.setVisibility(View.VISIBLE);
                            minValueCard.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    minValueCard.setVisibility(View.GONE);
                }
            } else {
                // Shipping never shows the minimum card.
                minValueCard.setVisibility(View.GONE);
            }
        }

        // The answer comes from the card's visibility, not from the totals, so any other code that
        // shows or hides minValueCard changes the result.
        if(minValueCard !=  null && minValueCard.getVisibility() == View.VISIBLE){
            resetDateFields();
            return true;
        }

        return false;
    }

    TelrivelApi.PickupStore getSelectedStore() {
        try{
               // Throws for -1 or a null lookupResult; the catch prints it and null is returned.
               return  lookupResult.locations.get(selectedStoreIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a shipping address from the selected pickup store, or returns null when none is
     * selected. The phone comes from the signed-in user's default address when present.
     */
    public Address buildShippingAddress() {
        // Any index other than -1 has to point into lookupResult.locations; nothing here catches
        // an exception from the get.
        if (selectedStoreIndex != -1) {
            Address shippingAddress = new Address();

            TelrivelApi.PickupStore store = lookupResult.locations.get(selectedStoreIndex);

            shippingAddress.setAddress1(store.getAddress1());
            shippingAddress.setAddress2(store.getAddress2());
            shippingAddress.setCity(store.getCity());
            shippingAddress.setCountry(store.getCountry());
            shippingAddress.setState(store.getState());
            shippingAddress.setZipcode(store.getPostalCode());
            shippingAddress.setCompany(store.getCompany());
            shippingAddress.setState(store.getState());

            // setting customer mobile number in shipping address if available
            try {
                // The phone is copied only when a user is signed in and the default address has
                // one; an exception, such as a missing default address, is printed and the address
                // goes back without a phone.
                if (UserSession.getCurrentUser() != null) {
                    if (UserSession.getCurrentUser().defaultAddress.getPhone() != null) {
                        shippingAddress.setPhone(UserSession.getCurrentUser().defaultAddress.getPhone());
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            return shippingAddress;
        }

        return null;
    }

    /**
     * The card can be shown only when address search is enabled. Both branches of the hide case
     * set GONE.
     */
    void setCardVisibility(CardView card, boolean makeVisible) {
        try {
            if (makeVisible) {
                if (autoSearchEnabled) {
                    card.setVisibility(View.VISIBLE);
                } else {
                    card.setVisibility(View.GONE);
                }
            } else {
                if (autoSearchEnabled) {
                    card.setVisibility(View.GONE);
                } else {
                    card.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the zipcode field only when address search is off and the zipcode is not hidden by
     * config.
     */
    void updateZipcodeLayoutVisibility(LinearLayout zipcodeLayout) {
        // Example: search off and zipcode not hidden shows the row; either switch on hides it.
        try {
            if (autoSearchEnabled) {
                zipcodeLayout.setVisibility(View.GONE);
            }else if (zipcodeLocalDeliveryHidden == true) {
                zipcodeLayout.setVisibility(View.GONE);
            } else {
                zipcodeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    protected void hideKeyboard(Activity activity, FontEditText editText) {
        // The field supplies the window token, and flag 0 asks for no special hiding behavior.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Returns false and shows an error when the chosen option lacks its required data. A missing
     * deliveryParams fails pickup and fails local delivery when a date is required or the zipcode
     * is not validated. Shipping always passes, and an exception also counts as passing.
     */
    public boolean validateCheckout() {
        try {
            // null params means no date was picked and no pickup store was attached.
            if (deliveryParams == null) {
                if (deliveryType == 2) { // store pick up
                    showValidationError();
                    return false;
                }

                // For local delivery without dates, a validated zipcode is enough even with null
                // params; the flow then reaches the final return true.
                if (deliveryType == 1) {  // local delivery
                    // alert ask for date
                    if (datetimeLocalDeliveryEnabled) {
                        showValidationError();
                        return false;
                    }

                    // alert ask for zipcode
                    if (!zipcodeValidated) {
                        showValidationError();
                        return false;
                    }

                }

            } else {
                // Date and time keys are checked only in instore mode. Otherwise any non-null
                // deliveryParams passes.
                if (AppConfig.instorePickupLocalDeliveryEnabled) {
                    // Example: in instore mode, pickup params with Pickup-Date but no Pickup-Time
                    // fail and show the pickup error.
                    if (deliveryType == 2) { // store pick up
                        if (!deliveryParams.has("Pickup-Date") || !deliveryParams.has("Pickup-Time")) {
                            showValidationError();
                            return false;
                        }

                    } else if (deliveryType == 1) {  //local delivery
                        if (datetimeLocalDeliveryEnabled) {
                            if (!deliveryParams.has("Delivery-Date") || !deliveryParams.has("Delivery-Time")) {
                                showValidationError();
                                return false;
                            }
                        }

                    }
                }

                // Shipping, and any params outside instore mode, pass here.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for null params with type 0, for local delivery that passed both checks, and
        // after any exception.
        return true;
    }

    /**
     * Fragment constructor. Unlike the activity one, it does not create cartHelper, so the cart
     * lookups that use it receive null.
     */
    public TelrivelDeliveryManager(Activity activity, Context context, View fragmentView, CartFragmentNew cartFragmentNew) {
        // The activity passed here must host the views, since every helper looks them up there.
        this.activity = activity;
        this.context = context;
        this.fragmentView = fragmentView;
        this.fromFragment = true;
        this.cartFragment = cartFragmentNew;

        // Setup runs last, after cartFragment is set, so a Places setup during the first switch
        // can reach its child fragment manager.
        setupDeliveryOptionsFromFragment(fragmentView);
    }
}
