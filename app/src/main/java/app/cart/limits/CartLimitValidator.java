/*
 * Checks cart changes against store-wide limits and per-product rules, and clamps quantities the
 * user types in. The store-wide limits come from AppConfig.minMaxifyGeneralLimits: subtotal, total
 * item count, weight, and per-line minimum, maximum and multiple. The per-product rules are a
 * product's min, max, multiple and combine settings. Each cart check first works out the cart as
 * it would be after a plus, minus or explicit-count change, then adds alert text to alertMessages
 * and returns false when a limit is broken. After the checks, showOutOfStockDialog shows every
 * collected message in one dialog. The code also writes static AppConfig flags,
 * minMaxifyCombineProductValid and reachedMinMaxifyMaximumGeneralLimit, which other code reads.
 */
package app.cart.limits;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.spoonstream.botella.R;
import com.qualaro.robin.database.CartUtils;
import com.qualaro.robin.kotlin.soldout.adapter.SoldOutProductsAdapter;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.verticallist.cart.CartAdapter;

import app.product.model.AppConfig;
import app.product.model.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CartLimitValidator {

    /**
     * Alert texts are appended here in the order the checks fail, and showOutOfStockDialog shows
     * the whole list. Nothing in this class clears it, so a validator reused across several
     * changes still shows the earlier messages alongside new ones.
     */
    ArrayList<String> alertMessages = new ArrayList<>();

    /**
     * Returns false only when the quantity is not a whole multiple of "itemmult". A missing or
     * empty key counts as valid. An itemmult of 0 makes the modulo throw ArithmeticException,
     * which is caught, so the check passes.
     */
    private boolean checkItemMultiple(int quantity, String prodName, Activity activity){
        try{
            // A key that is absent or holds an empty value means no multiple is set. If getInt
            // cannot read the value, the catch below lets the check pass.
            if(AppConfig.minMaxifyGeneralLimits.has("itemmult") && !AppConfig.minMaxifyGeneralLimits.getString("itemmult").isEmpty()){
                int itemMult = AppConfig.minMaxifyGeneralLimits.getInt("itemmult");
                if(quantity%itemMult != 0){
                    String alertMsg = AppConfig.minMaxifyCombineProductMultipleAlertMsg;
                    // Example: itemmult 4 and quantity 6 give 6 % 4 = 2, so the template is filled with 4
                    // and the product name.
                    String text = alertMsg.replace( "{{ProductQuantityMultiple}}", itemMult + "").replace("{{ProductName}}", prodName);
                    // The message goes straight into alertMessages, not into checkItemLimits'
                    // temporary list, so it is shown whether or not the changed product itself
                    // broke a limit.
                    alertMessages.add(text);
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same rule as checkItemMultiple, but totalItems is the cart-wide item count and the setting is
     * "multtotalitems".
     */
    private boolean checkTotalItemsMultiple(int totalItems, Activity activity){

        try{
            if(AppConfig.minMaxifyGeneralLimits.has("multtotalitems") && !AppConfig.minMaxifyGeneralLimits.getString("multtotalitems").isEmpty()) {
                int itemMult = AppConfig.minMaxifyGeneralLimits.getInt("multtotalitems");

                if( totalItems%itemMult != 0){
                    String alertMsg = AppConfig.minMaxifyMultipleTotalItemsAlertMsg;
                    // This template only fills the multiple. Example: multtotalitems 6 and 10
                    // items give 10 % 6 = 4, so the check fails with 6 in the text.
                    String text = alertMsg.replace( "{{CartQuantityMultiple}}", itemMult + "");
                    alertMessages.add(text);
                    return false;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    //ORDER LIMIT FUNCTIONALITY START
    public boolean validateCartChange(List<Product> items, Activity activity, Product product, String buttonType, int incrementValue) {
        // Runs all four checks without stopping at the first failure, so each broken limit adds
        // its own alert. The result is the AND of all four. The messages land in alertMessages in
        // the order subtotal, total items, weight, item limits.
        boolean isCartValid = true;
        try{
            // Each check gets the same buttonType and incrementValue, so all four judge the same
            // projected cart.
            if(checkSubtotalLimits(items, activity, product, buttonType, incrementValue) == false) {
                isCartValid = false;
            }
            if(checkTotalItemsLimits(items, activity, product, buttonType, incrementValue) == false){
                isCartValid = false;
            }
            if(checkWeightLimits(items, activity, product, buttonType, incrementValue) == false){
                isCartValid = false;
            }
            if(checkItemLimits(items, activity, product, buttonType, incrementValue) == false){
                isCartValid = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            // An exception escaping a check makes the change invalid here. The checks' own
            // internal catches, by contrast, usually let the check pass.
            isCartValid = false;
        }
        return isCartValid;
    }


    /**
     * Judges one plus or minus press on a product. The branch depends on which of the product's
     * multiple and combine settings are set, giving four cases. It reports back in four ways: the
     * returned boolean (false rejects the press), combineItemCountPlus (how many whole multiples
     * the quantity holds), isQuantityValid (chooses between showing an alert and calling the
     * listener) and AppConfig.minMaxifyCombineProductValid. It may also change the product's
     * quantity and its min and max inventory values.
     */
    public boolean checkProductQuantity(Product product, int position, int itemCount, List<Product> items, String buttonAction, AtomicInteger combineItemCountPlus, AtomicBoolean isQuantityValid, CartAdapter.QuantityChangeListener quantityChangeListener, Activity activity) {
        boolean isCartValid = true;
        try {
            // With neither setting, only a product that has a minimum inventory quantity is gated,
            // and CartUtils makes the decision. Without a minimum, the press is always accepted.
            if (product.getMultiple() == null && product.getCombine() == null) {
                if (product.getMin_inventory_quantity() != null) {
                    if (buttonAction.equals("minus")) {
                        // If the flag is already true, a rejected minus calls the listener. The
                        // flag is then left true either way, so a second rejected minus in a row
                        // reaches the listener even when the first did not.
                        if (!CartUtils.isDecreaseAllowed(product, isQuantityValid.get(), activity)) {
                            if (isQuantityValid.get()) {
                                quantityChangeListener.onQuantityLimitReached(product, itemCount);
                            }
                            isQuantityValid.set(true);
                            isCartValid = false;
                        }
                    } else if (buttonAction.equals("plus")) {
                        // A rejected plus only returns false and leaves isQuantityValid untouched.
                        if (!CartUtils.isIncreaseAllowed(product, activity)) {
                            isCartValid = false;
                        }
                    }
                }
            } else if (product.getMultiple() != null && product.getCombine() == null) {
                //multiple
                if (product.getQuantity().equals(product.getMultiple())) {
                    // When the quantity is exactly one multiple, the counter moves from its
                    // existing value instead of being worked out again from the quantity.
                    if (buttonAction.equals("minus")) {
                        combineItemCountPlus.getAndDecrement();
                    } else if (buttonAction.equals("plus")) {
                        combineItemCountPlus.getAndIncrement();
                    }
                } else {
                    //number of whole multiples in the current quantity
                    int nextMultiple = ((product.getQuantity() / product.getMultiple()));
                    // Otherwise the counter is worked out from the quantity with integer division.
                    // Example: quantity 12 and multiple 5 give 12 / 5 = 2, so minus sets 1 and
                    // plus sets 3.
                    if (buttonAction.equals("minus")) {
                        combineItemCountPlus.getAndSet(nextMultiple - 1);
                    } else if (buttonAction.equals("plus")) {
                        combineItemCountPlus.getAndSet(nextMultiple + 1);
                    }
                }
                // The wanted quantity is the counter times the multiple. Example: counter 3 and
                // multiple 5 give 15.
                int targetQuantity = (combineItemCountPlus.get() * product.getMultiple());
                if (buttonAction.equals("minus")) {
                    // Going below one multiple is refused. The counter is stepped back up, and the
                    // flag picks what the user sees: an alert when it is false, the listener when
                    // it is true. Example: multiple 5, counter 1, minus gives 0 * 5 = 0 < 5.
                    if (targetQuantity < product.getMultiple()) {
                        combineItemCountPlus.getAndIncrement();
                        if (!isQuantityValid.get())
                            StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                        else
                            quantityChangeListener.onQuantityLimitReached(product, itemCount);
                        isQuantityValid.set(true);
                        isCartValid =  false;
                    } else {
                        // The stored quantity is one above the target, mirroring the plus branch,
                        // which stores one below. Example: target 10 stores 11.
                        product.setQuantity(targetQuantity + 1);
                        AppConfig.minMaxifyCombineProductValid = true;
                        // Clearing the flag means the next refused minus shows the multiple alert
                        // instead of calling the listener.
                        isQuantityValid.set(false);
                    }
                } else if (buttonAction.equals("plus")) {
                    AppConfig.minMaxifyCombineProductValid = true;
                    // A missing maximum takes the target's value, so the comparison below cannot
                    // fail on this press.
                    if(product.isMaxInventoryQuantityIsNull())  product.setMax_inventory_quantity(targetQuantity);
                    // Example: multiple 6, max 20 and counter 4 give 24 > 20. The counter is
                    // stepped back, the alert is shown and the press is rejected.
                    if (targetQuantity > product.getMax_inventory_quantity()) {
                        combineItemCountPlus.getAndDecrement();
                        StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                        isCartValid = false;
                    } else {
                        // Example: target 15 stores 14, one below, matching the offset in the
                        // minus branch.
                        product.setQuantity(targetQuantity - 1);
                    }
                }
            } else if (product.getMultiple() != null && product.getCombine() != null) {
                //both multiple and combine
                int currentItemCount = 0;
                // With combine, the count is the sum of every cart line that shares this
                // productID, not just this line's quantity.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).productID.equals(product.productID)) {
                        currentItemCount += items.get(i).getQuantity();
                    }
                }
                // A product with quantity below 1 skips all checks, and the press is accepted.
                if (product.getQuantity() >= 1) {
                    if (buttonAction.equals("minus")) {
                        currentItemCount = currentItemCount - 1;
                    } else if (buttonAction.equals("plus")) {
                        // When no cart line matches the ID, the product's own quantity stands for
                        // the projected count.
                        if (currentItemCount == 0) {
                            currentItemCount = product.getQuantity();
                        } else {
                            currentItemCount = currentItemCount + 1;
                        }
                    }
                    // Missing bounds take the projected count, so they cannot fail on this press.
                    if(product.isMinInventoryQuantityIsNull()) product.setMin_inventory_quantity(currentItemCount);
                    if(product.isMaxInventoryQuantityIsNull()) product.setMax_inventory_quantity(currentItemCount);
                    // Falling below the minimum only clears the combine flag and shows an alert;
                    // the press itself is not rejected. On minus, the alert is skipped when the
                    // product's quantity is 1.
                    if (currentItemCount < product.getMin_inventory_quantity()) {
                        if (buttonAction.equals("minus")) {
                            if (product.getQuantity() > 1) {
                                StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), product.getMin_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                            }
                        } else if (buttonAction.equals("plus")) {
                            StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), product.getMin_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                        }
                        AppConfig.minMaxifyCombineProductValid = false;
                    }
                    else if (currentItemCount > product.getMax_inventory_quantity()) {
                        // Going over the maximum always clears the flag, but the press is rejected
                        // only when this product's own quantity is already at or above the
                        // maximum. Example: max 10 and lines of 6 and 4; plus on the 4 line gives
                        // 11 > 10, and since 4 < 10 only the alert is shown.
                        AppConfig.minMaxifyCombineProductValid = false;
                        if (product.getQuantity() >= product.getMax_inventory_quantity()) {
                            StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), product.getMax_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                            isCartValid = false;
                        }
                        else {
                            StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), product.getMax_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                        }
                    }
                    else {
                        // Inside the bounds, the combined count must be a whole multiple. Example:
                        // multiple 3 makes 9 valid and 10 invalid with an alert.
                        if (currentItemCount % product.getMultiple() == 0) {
                            AppConfig.minMaxifyCombineProductValid = true;
                        } else {
                            AppConfig.minMaxifyCombineProductValid = false;
                            StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                        }
                    }
                }
            } else if (product.getMultiple() == null && product.getCombine() != null) {
                //combine
                int currentItemCount = 0;

                // Same combined count as the branch above, with no multiple test at the end.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).productID.equals(product.productID)) {
                        currentItemCount += items.get(i).getQuantity();
                    }
                }
                if (product.getQuantity() >= 1) {
                    if (buttonAction.equals("minus")) {
                        currentItemCount = currentItemCount - 1;
                    } else if (buttonAction.equals("plus")) {
                        if (currentItemCount == 0) {
                            currentItemCount = product.getQuantity();
                        } else {
                            currentItemCount = currentItemCount + 1;
                        }
                    }

                    // Missing bounds again take the projected count, so only bounds that are set
                    // can fail.
                    if(product.isMinInventoryQuantityIsNull()) product.setMin_inventory_quantity(currentItemCount);
                    if(product.isMaxInventoryQuantityIsNull()) product.setMax_inventory_quantity(currentItemCount);


                    if (currentItemCount < product.getMin_inventory_quantity()) {
                        if (buttonAction.equals("minus")) {
                            if (product.getQuantity() > 1) {
                                StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), product.getMin_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                            }
                        } else if (buttonAction.equals("plus")) {
                            StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), product.getMin_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                        }
                        AppConfig.minMaxifyCombineProductValid = false;
                    } else if (currentItemCount > product.getMax_inventory_quantity()) {
                        AppConfig.minMaxifyCombineProductValid = false;
                        // Example: max 8 and this product's quantity 8; plus gives a combined
                        // count of at least 9, so the press is rejected. A smaller own quantity
                        // only shows the alert.
                        if (product.getQuantity() >= product.getMax_inventory_quantity()) {
                            StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), product.getMax_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                            isCartValid = false;
                        }
                        else {
                            StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), product.getMax_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                        }
                    } else {
                        // Inside both bounds, the combined group is marked valid.
                        AppConfig.minMaxifyCombineProductValid = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the branches rejects the press.
            isCartValid = false;
        }
        return isCartValid;
    }

    /**
     * Checks every cart line against the store-wide per-line minimum, maximum and multiple. The
     * changed product's line uses its projected quantity; other lines use their current quantity.
     */
    public boolean checkItemLimits(List<Product> productsInCart, Activity activity, Product currentProduct, String lastModification, int itemCount){
        boolean isValidItemCheck = true;
        try{
            // A value of 0 means no bound, because only positive bounds are enforced below.
            int itemMin = 0;
            int itemMax = 0;
            if(AppConfig.minMaxifyGeneralLimits.has("itemmin") && !AppConfig.minMaxifyGeneralLimits.getString("itemmin").isEmpty()){
                itemMin = AppConfig.minMaxifyGeneralLimits.getInt("itemmin");
            }
            if(AppConfig.minMaxifyGeneralLimits.has("itemmax") && !AppConfig.minMaxifyGeneralLimits.getString("itemmax").isEmpty()){
                itemMax = AppConfig.minMaxifyGeneralLimits.getInt("itemmax");
            }
            // These flags drop to false only when the changed product's own line breaks the
            // minimum or maximum. When the loop reaches the last line, the texts collected in
            // tempArray go to alertMessages only if a flag dropped. So other lines' breaches are
            // shown only alongside one on the changed line.
            boolean buttonRemovePressed = true;
            boolean buttonAddPressed = true;
            int itemQuant =0;
            ArrayList<String> tempArray = new ArrayList<>();

            // With neither bound nor a multiple set, the loop is skipped.
            if(itemMin > 0 || itemMax > 0 || AppConfig.minMaxifyGeneralLimits.has("itemmult")){
                for(int i = 0; i<productsInCart.size(); i++){
                    try {
                        if(currentProduct!=null){
                            if(productsInCart.get(i).productID.equals(currentProduct.productID)){
                                // A positive itemCount sets the quantity, but a plus or minus then
                                // replaces it. Example: itemCount 7, plus, and a quantity of 3
                                // give 4. The explicit count only holds for other actions.
                                if(itemCount > 0) {
                                    itemQuant = itemCount;
                                }
                                if (lastModification.equals("plus")){
                                    itemQuant = productsInCart.get(i).getQuantity()+1;
                                }
                                else if (lastModification.equals("minus")) {
                                    itemQuant = productsInCart.get(i).getQuantity()-1;
                                }
                            }
                            else{
                                itemQuant = productsInCart.get(i).getQuantity();
                            }
                        }
                        else{
                            itemQuant = productsInCart.get(i).getQuantity();
                        }
                        //MINIMUM ITEM
                        if(itemMin > 0){
                            // Example: itemmin 2 and a projected quantity of 1 break the minimum.
                            if(itemMin > itemQuant) {
                                if(lastModification.equals("minus") && currentProduct != null) {
                                    if(currentProduct.getQuantity() == 1) {
                                        isValidItemCheck = false;
                                    }
                                }
                                String alertMsg = AppConfig.minMaxifyCombineProductMinimumAlertMsg;
                                String text = alertMsg.replace( "{{ProductMinQuantity}}", itemMin + "").replace("{{ProductName}}", productsInCart.get(i).getName());
                                tempArray.add(text);
                                // With a changed product, the text waits in tempArray until the
                                // end of the loop. In a whole-cart check (null product), it goes
                                // straight to alertMessages, and the flags stay true, so the flush
                                // below adds nothing twice.
                                if(currentProduct != null){
                                    if(productsInCart.get(i).productID.equals(currentProduct.productID)){
                                        buttonRemovePressed = false;
                                    }
                                }
                                else{
                                    alertMessages.add(text);
                                }
                                isValidItemCheck = false;
                            }
                        }


                            //MAXIMUM ITEM
                            if(itemMax > 0){
                                // Example: itemmax 5 and a projected quantity of 6 break the
                                // maximum.
                                if(itemMax < itemQuant) {
                                    AppConfig.reachedMinMaxifyMaximumGeneralLimit = true;
                                    String alertMsg = AppConfig.minMaxifyCombineProductMaximumAlertMsg;
                                    String text = alertMsg.replace( "{{ProductMaxQuantity}}", itemMax + "").replace("{{ProductName}}", productsInCart.get(i).getName());
                                    tempArray.add(text);
                                    if(currentProduct != null) {
                                        if(productsInCart.get(i).productID.equals(currentProduct.productID)) {
                                            buttonAddPressed = false;
                                        }
                                    } else {
                                        alertMessages.add(text);
                                    }
                                    isValidItemCheck = false;
                                }
                            }

                        // Runs for every line, including lines that already broke the minimum or
                        // maximum. Its message goes straight to alertMessages.
                        if(!checkItemMultiple(itemQuant, productsInCart.get(i).getName(), activity)) isValidItemCheck = false;

                        // The flush happens only while handling the last line, after every line
                        // has added its texts.
                        if(i == productsInCart.size() - 1) {
                            if(buttonRemovePressed == false || buttonAddPressed == false) {
                                alertMessages.addAll(tempArray);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception on one line ends the loop. If that happens before the last
                        // line, the tempArray texts are never moved to alertMessages.
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared on every exit, so the value set during a maximum breach is not left
        // behind by this method.
        AppConfig.reachedMinMaxifyMaximumGeneralLimit = false;
        return isValidItemCheck;
    }

    /**
     * Answers whether the subtotal reaches the "overridesubtotal" amount. Example: an amount of
     * 100 with a total of 120 returns true, and with 80 returns false. The method only reads the
     * limit and adds no alert.
     */
    public boolean checkOverrideSubtotal(float totalPrice){
        try {
            if(AppConfig.minMaxifyGeneralLimits.has("overridesubtotal")){
                // Here an empty value returns false, unlike the other limits, where an empty value
                // counts as unset and passes.
                if(AppConfig.minMaxifyGeneralLimits.getString("overridesubtotal").isEmpty()){
                    return false;
                } else {
                    float overrideOrder = (float) AppConfig.minMaxifyGeneralLimits.getDouble("overridesubtotal");
                    if(totalPrice >= overrideOrder){
                       return true;
                    }
                    return false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing key, or an exception while reading it, returns true.
        return true;
    }

    /**
     * Checks the minimum subtotal and then the maximum, both against the projected subtotal, and
     * returns at the first failure. So at most one subtotal message is added per call.
     */
    public boolean checkSubtotalLimits(List<Product> productsInCart, Activity activity, Product currentProduct, String lastModification, int itemCount){
        try{
            if(AppConfig.minMaxifyGeneralLimits.has("minorder") && !AppConfig.minMaxifyGeneralLimits.getString("minorder").isEmpty()){
                float minOrder = (float) AppConfig.minMaxifyGeneralLimits.getDouble("minorder");
                float totalPrice = calculateSubtotal(productsInCart, currentProduct, lastModification, itemCount);
                if(totalPrice >= minOrder){
                    //Subtotal is more than or equal to minimum subtotal
                } else {
                    // A minus that removes a product's last unit (quantity 1) while under the
                    // minimum fails without adding a message.
                    if(lastModification.equals("minus") && currentProduct != null){
                        if(currentProduct.getQuantity() == 1) {
                            return false;
                        }
                    }
                    String alertMsg = AppConfig.minMaxifyMinimumSubTotalAlertMsg;
                    // The limit is formatted with PriceFormatter, so the message shows a price,
                    // not a raw float.
                    String text = alertMsg.replace( "{{CartMinAmount}}", PriceFormatter.format(minOrder));
                    alertMessages.add(text);
                    return false;
                }

            }
            if(AppConfig.minMaxifyGeneralLimits.has("maxorder") && !AppConfig.minMaxifyGeneralLimits.getString("maxorder").isEmpty()){
                //check for maximum subtotal
                float maxOrder = (float) AppConfig.minMaxifyGeneralLimits.getDouble("maxorder");
                // The subtotal is worked out again with the same arguments, so it equals the one
                // used for the minimum.
                float totalPrice = calculateSubtotal(productsInCart, currentProduct, lastModification, itemCount);
                if(totalPrice <= maxOrder){
                    //Subtotal is less than or equal to maximum subtotal
                } else {
                    String alertMsg = AppConfig.minMaxifyMaximumSubTotalAlertMsg;
                    String text = alertMsg.replace( "{{CartMaxAmount}}", PriceFormatter.format(maxOrder));
                    alertMessages.add(text);
                    return false;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the shared flag is cleared. A failure here never sets it.
        AppConfig.reachedMinMaxifyMaximumGeneralLimit = false;
        return true;
    }

    /**
     * Adds up the projected item count of the whole cart, then checks mintotalitems, maxtotalitems
     * and multtotalitems in that order, stopping at the first failure.
     */
    public boolean checkTotalItemsLimits(List<Product> productsInCart, Activity activity, Product currentProduct, String lastModification, int itemCount){
        try{
                int totalItems=0;
                for(int i = 0; i < productsInCart.size(); i++){
                    if(currentProduct!=null){
                        if(productsInCart.get(i).productID.equals(currentProduct.productID)){
                            // A positive itemCount is counted for the changed line. With an action
                            // other than plus or minus, it stands in for the line's quantity.
                            if(itemCount > 0) {
                                totalItems = totalItems + itemCount;
                            }
                            if (lastModification.equals("plus")){
                                totalItems += productsInCart.get(i).getQuantity()+1;
                            }
                            else if (lastModification.equals("minus")) {
                                totalItems += productsInCart.get(i).getQuantity()-1;
                            }
                        }
                        else{
                            totalItems += productsInCart.get(i).getQuantity();
                        }
                    }
                    else{
                        totalItems += productsInCart.get(i).getQuantity();
                    }
                }

                if(AppConfig.minMaxifyGeneralLimits.has("mintotalitems") && !AppConfig.minMaxifyGeneralLimits.getString("mintotalitems").isEmpty()){
                    //check for minimum total items
                    int minTotalItems = AppConfig.minMaxifyGeneralLimits.getInt("mintotalitems");
                    if(totalItems >= minTotalItems){
                        //Total items count is more than or equal to minimum total items
                    }
                    else {
                        // Removing a product's last unit under the minimum fails silently, as in
                        // the subtotal check.
                        if(lastModification.equals("minus") && currentProduct != null){
                            if(currentProduct.getQuantity() == 1) {
                                return false;
                            }
                        }
                        String alertMsg = AppConfig.minMaxifyMinimumTotalItemsAlertMsg;
                        String text = alertMsg.replace("{{CartMinQuantity}}",  "" + minTotalItems);
                        alertMessages.add(text);
                        return false;
                    }
                }
                if(AppConfig.minMaxifyGeneralLimits.has("maxtotalitems") && !AppConfig.minMaxifyGeneralLimits.getString("maxtotalitems").isEmpty()){
                    int maxTotalItems = AppConfig.minMaxifyGeneralLimits.getInt("maxtotalitems");
                    if(totalItems <= maxTotalItems){
                        //Total items count is less than or equal to maximum total items
                    }
                    else {
                        // This return skips the reset at the end, so the flag stays true for code
                        // that runs after this check.
                        AppConfig.reachedMinMaxifyMaximumGeneralLimit = true;
                        String alertMsg = AppConfig.minMaxifyMaximumTotalItemsAlertMsg;
                        String text = alertMsg.replace( "{{CartMaxQuantity}}",  "" + maxTotalItems );
                        alertMessages.add(text);
                        return false;
                    }
                }

                // The multiple is tested only when both count bounds pass, so at most one
                // item-count message is added per call.
                if(!checkTotalItemsMultiple(totalItems, activity)) return false;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when every set limit passes, so the flag is cleared.
        AppConfig.reachedMinMaxifyMaximumGeneralLimit = false;
        return true;
    }

    /**
     * Sums the projected cart weight, e.g. a line of 3 units at 0.5 adds 1.5, then checks
     * "weightmin" and "weightmax".
     */
    public boolean checkWeightLimits(List<Product> productsInCart, Activity activity, Product currentProduct, String lastModification, int itemCount){
        try{
            double weight=0;
            for(int i = 0; i < productsInCart.size(); i++){
                if(currentProduct!=null){
                    if(productsInCart.get(i).productID.equals(currentProduct.productID)){
                        if(itemCount > 0) {
                            // The projected weight is each line's weight times its projected
                            // quantity. A positive itemCount counts itemCount units of the changed
                            // line.
                            weight += itemCount * productsInCart.get(i).getWeight();
                        }
                        if (lastModification.equals("plus")){
                            weight += productsInCart.get(i).getWeight() * (productsInCart.get(i).getQuantity()+1);
                        }
                        else if (lastModification.equals("minus")) {
                            weight += productsInCart.get(i).getWeight() * (productsInCart.get(i).getQuantity()-1);
                        }
                    }
                    else{
                        weight += productsInCart.get(i).getWeight() * productsInCart.get(i).getQuantity();
                    }
                }
                else{
                    weight += productsInCart.get(i).getWeight() * productsInCart.get(i).getQuantity();
                }
            }

            if(AppConfig.minMaxifyGeneralLimits.has("weightmin") && !AppConfig.minMaxifyGeneralLimits.getString("weightmin").isEmpty()){
                float minWeight = (float) AppConfig.minMaxifyGeneralLimits.getDouble("weightmin");
                if(weight >= minWeight){
                    //Weight is more than or equal to minimum total weight
                }
                else{
                    // Removing the last unit under the minimum weight fails without a message,
                    // like the other minimum checks.
                    if(lastModification.equals("minus") && currentProduct != null){
                        if(currentProduct.getQuantity() == 1) {
                            return false;
                        }
                    }
                    String alertMsg = AppConfig.minMaxifyMinimumWeightAlertMsg;
                    // The limit is shown as a float such as 2.0.
                    String text = alertMsg.replace( "{{CartMinWeight}}", minWeight + "" ).replace("{{CartWeight}}", weight + "");
                    alertMessages.add(text);
                    return false;
                }
            }
            if(AppConfig.minMaxifyGeneralLimits.has("weightmax") && !AppConfig.minMaxifyGeneralLimits.getString("weightmax").isEmpty()){
                float maxWeight = (float) AppConfig.minMaxifyGeneralLimits.getDouble("weightmax");
                if(weight <= maxWeight){
                    //Weight is less than or equal to maximum total weight
                }
                else {
                    // As with the total items maximum, this return leaves the flag true because
                    // the reset below is skipped.
                    AppConfig.reachedMinMaxifyMaximumGeneralLimit = true;
                    String alertMsg = AppConfig.minMaxifyMaximumWeightAlertMsg;
                    // The message shows both the maximum and the projected weight as raw decimal
                    // values.
                    String text = alertMsg.replace( "{{CartMaxWeight}}", maxWeight + "" ).replace("{{CartWeight}}", weight + "");
                    alertMessages.add(text);
                    return false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        AppConfig.reachedMinMaxifyMaximumGeneralLimit = false;
        return true;
    }

    /**
     * Projects the cart subtotal the same way the other checks project counts and weights, then
     * rounds it. Example: lines of 2 × 1.25 and 1 × 3.10 with no changed product sum to about 5.6,
     * and roundPrice turns that into 5.6.
     */
    public float calculateSubtotal(List<Product> productsInCart, Product currentProduct, String lastModification, int itemCount) {
        float totalPrice = 0;
        try {
            for (Product item : productsInCart){
                if(currentProduct!=null){
                    if(item.productID.equals(currentProduct.productID)){
                        if(itemCount > 0) {
                            // A positive itemCount prices itemCount units of the changed line.
                            // Plus and minus price the line at quantity + 1 or quantity − 1.
                            totalPrice += itemCount * item.getSellingPrice();
                        }
                        if (lastModification.equals("plus")){
                            totalPrice += item.getSellingPrice() * (item.getQuantity()+1);
                        }
                        else if (lastModification.equals("minus")){
                            totalPrice += item.getSellingPrice() * (item.getQuantity()-1);
                        }
                    }
                    else{
                        totalPrice += item.getSellingPrice() * item.getQuantity();
                    }
                }
                else{
                    totalPrice += item.getSellingPrice() * item.getQuantity();
                }
            }
        } catch (Exception e){
            // An exception partway through still returns the rounded sum of the lines added before
            // it.
            e.printStackTrace();
        }
        return roundPrice(totalPrice);
    }

    /**
     * Sets a product's quantity from a typed count, clamped to its rules. Which rules apply
     * depends on whether both inventory bounds are present and on the product's multiple and
     * combine settings. The method returns nothing and reports through the product's quantity, the
     * alerts and AppConfig.minMaxifyCombineProductValid.
     */
    public void setProductQuantity(Product product, int updateCount, List<Product> productsInCart, Activity activity){

        if(product.getMin_inventory_quantity() != null && product.getMax_inventory_quantity() != null){
            //only apply inventory quantity if both are present otherwise can lead to null values
            if(product.getCombine()==null && product.getMultiple()==null){
                // The checks run minimum first, then maximum, then stock, then a floor of 1.
                // Example: min 2, max 10 and 8 in stock turn 0 into 2, 12 into 10, 9 into 8 and 5
                // into 5.
                if(updateCount < product.getMin_inventory_quantity()){
                    product.setQuantity(product.getMin_inventory_quantity());
                } else if(updateCount > product.getMax_inventory_quantity()){
                    product.setQuantity(product.getMax_inventory_quantity());
                } else {
                    if(updateCount > product.getAvailableQuantity()){
                        product.setQuantity(product.getAvailableQuantity());
                    }
                    else{
                        if(updateCount < 1){
                            // A count under 1 becomes 1. This is reached only when the minimum
                            // itself is below 1.
                            product.setQuantity(1);
                        }
                        else{
                            product.setQuantity(updateCount);
                        }
                    }
                }
            }
            else if(product.getMultiple()!=null && product.getCombine()==null){
                // The flag starts valid for this branch. Only a count below 1 further down clears
                // it.
                AppConfig.minMaxifyCombineProductValid = true;
                //multiple
                if(updateCount % product.getMultiple() != 0) {
                    // A count that is not a whole multiple shows the alert, and the quantity
                    // becomes whatever StringUtils.getValidMultipleQuantity returns for the count,
                    // multiple and bounds.
                    StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                    product.setQuantity(StringUtils.getValidMultipleQuantity(updateCount, product.getMultiple(), product.getMin_inventory_quantity(), product.getMax_inventory_quantity()));
                }
                else{
                    if(product.isMinInventoryQuantityIsNull()) product.setMin_inventory_quantity(updateCount);
                    if(product.isMaxInventoryQuantityIsNull()) product.setMax_inventory_quantity(updateCount);
                    if(updateCount < product.getMin_inventory_quantity()){
                        // A multiple that falls outside the bounds is also replaced by
                        // getValidMultipleQuantity's result, after the same alert.
                        StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                        product.setQuantity(StringUtils.getValidMultipleQuantity(updateCount, product.getMultiple(), product.getMin_inventory_quantity(), product.getMax_inventory_quantity()));
                    } else if(updateCount > product.getMax_inventory_quantity()){
                        StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                        product.setQuantity(StringUtils.getValidMultipleQuantity(updateCount, product.getMultiple(), product.getMin_inventory_quantity(), product.getMax_inventory_quantity()));
                    } else {
                        if(updateCount < 1){
                            // Example: a typed 0 is a multiple of anything, so if the minimum
                            // allows it, the quantity is set to 1 and the flag is cleared.
                            AppConfig.minMaxifyCombineProductValid = false;
                            product.setQuantity(1);
                        }
                        else{
                            product.setQuantity(updateCount);
                        }
                    }
                }
            }
            else if(product.getMultiple()==null && product.getCombine()!=null){
                //combine
                if(updateCount < 1){
                    // With combine, the typed count is stored first (at least 1), and the bounds
                    // are then judged on the combined count of every line with this productID.
                    product.setQuantity(1);
                }
                else{
                    product.setQuantity(updateCount);
                }

                int currentItemCount = 0;
                for(int i = 0; i < productsInCart.size(); i++){
                    if(productsInCart.get(i).productID.equals(product.productID)){
                        currentItemCount += productsInCart.get(i).getQuantity();
                    }
                }
                if(product.isMinInventoryQuantityIsNull()) product.setMin_inventory_quantity(currentItemCount);
                if(product.isMaxInventoryQuantityIsNull()) product.setMax_inventory_quantity(currentItemCount);
                // Breaking a bound only shows an alert and clears the flag. The stored quantity is
                // kept as typed.
                if(currentItemCount < product.getMin_inventory_quantity()){
                    StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), product.getMin_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                    AppConfig.minMaxifyCombineProductValid = false;
                }
                else if(currentItemCount > product.getMax_inventory_quantity()) {
                    AppConfig.minMaxifyCombineProductValid = false;
                    StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), product.getMax_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                }
                else{
                    AppConfig.minMaxifyCombineProductValid = true;
                }
            }
            else if(product.getMultiple()!=null && product.getCombine()!=null){
                //both multiple and combine
                if(updateCount < 1){
                    // As in the combine case, the count is stored first with a floor of 1, then
                    // the combined count is judged.
                    product.setQuantity(1);
                }
                else{
                    product.setQuantity(updateCount);
                }

                int currentItemCount = 0;
                for(int i = 0; i < productsInCart.size(); i++){
                    if(productsInCart.get(i).productID.equals(product.productID)){
                        currentItemCount += productsInCart.get(i).getQuantity();
                    }
                }
                if(product.isMinInventoryQuantityIsNull()) product.setMin_inventory_quantity(currentItemCount);
                if(product.isMaxInventoryQuantityIsNull()) product.setMax_inventory_quantity(currentItemCount);
                if(currentItemCount < product.getMin_inventory_quantity()){
                    StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), product.getMin_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                    AppConfig.minMaxifyCombineProductValid = false;
                }
                else if(currentItemCount > product.getMax_inventory_quantity()) {
                    AppConfig.minMaxifyCombineProductValid = false;
                    StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), product.getMax_inventory_quantity().toString(), FacebookSdk.getApplicationContext(), activity);
                }
                else{
                    // Inside the bounds, the combined count must also be a whole multiple.
                    // Example: multiple 4 makes 8 valid and 10 invalid with an alert.
                    if(currentItemCount % product.getMultiple() == 0){
                        AppConfig.minMaxifyCombineProductValid = true;
                    } else {
                        AppConfig.minMaxifyCombineProductValid = false;
                        StringUtils.showMultipleAlert(AppConfig.minMaxifyCombineProductMultipleAlertMsg, product.getName(), product.getMultiple().toString(), FacebookSdk.getApplicationContext(), activity);
                    }
                }

            }
        }
        else {
            // Without both inventory bounds, only stock and a floor of 1 apply. Example: 5 in
            // stock turns 7 into 5 and 0 into 1.
            if(updateCount > product.getAvailableQuantity()){
                product.setQuantity(product.getAvailableQuantity());
            }
            else{
                if(updateCount < 1){
                    product.setQuantity(1);
                }
                else{
                    product.setQuantity(updateCount);
                }
            }
        }
    }

    public void showOutOfStockDialog(Activity activity){
        try{
            // With no collected messages, no dialog is shown.
            if(alertMessages.size() > 0) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                // The layout is inflated without a parent and handed to the builder, which gives
                // it its place in the dialog.
                View view = inflater.inflate(R.layout.cart_sold_out_products_list, null);
                dialog.setView(view);

                RecyclerView rvOutOfStockList = view.findViewById(R.id.rvOutOffStockList);
                FontTextView tvCartProductsUpdatesTitle = view.findViewById(R.id.tvCartProductsUpdatesTitle);
                rvOutOfStockList.setLayoutManager(new LinearLayoutManager(activity));
                SoldOutProductsAdapter adapter = new SoldOutProductsAdapter();
                tvCartProductsUpdatesTitle.setText(AppConfig.minMaxifyAlertTitleMsg);
                // The adapter gets alertMessages itself, so the dialog lists every message
                // collected so far in this instance.
                adapter.setItems(alertMessages);
                rvOutOfStockList.setAdapter(adapter);
                // The dialog cannot be dismissed by back or outside taps; only the OK button
                // closes it.
                dialog.setCancelable(false);
                dialog.setNegativeButton(android.R.string.ok, (dialog1, id) -> {
                    dialog1.cancel();

                });
                AlertDialog alertDialog = dialog.create();

                alertDialog.show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rounds the amount through its decimal string, written with a dot whatever the device's
     * locale. The pattern allows up to 3 fraction digits by default. When currencyDecimalPlaces is
     * set, exactly that many digits are used, so 12.3456 with 2 becomes "12.35" using
     * DecimalFormat's default half-even rounding.
     */
    public float roundPrice(float price) {
        String value = "";
        try {
            // Locale.ENGLISH symbols keep a dot as the decimal separator, so the formatted text
            // can be parsed back with Float.parseFloat.
            NumberFormat nf_rounding = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            // A value of -1 means no currency precision is set, and the pattern's own limit of
            // three fraction digits applies.
            if (AppConfig.currencyDecimalPlaces != -1) {
                nf_rounding.setMaximumFractionDigits(AppConfig.currencyDecimalPlaces);
                nf_rounding.setMinimumFractionDigits(AppConfig.currencyDecimalPlaces);
            }
            value = nf_rounding.format(price);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Parsing back to float stores the nearest binary value, so a result such as 12.35 may
        // print with extra digits if it is formatted directly later.
        return Float.parseFloat(value);
    }

}
