/*
 * Models a product or a cart line: prices, a quantity the step methods keep between 0 and
 * availableQuantity, options, images and flags for the screens. Products chosen through custom
 * options are tracked as a JSON array under the customAttributes key "vjr_hidden_products".
 * setCustomAttributesForHiddenProducts writes its entries, fetchPriceForLinkedHiddenProducts sums
 * their prices, and updateHiddenProductInDB carries a cart action on the parent over to matching
 * hidden cart lines through CartUtils and AppSetup. fetchHiddenProduct builds such a hidden line
 * from server JSON, and entries match cart lines by product id, optionString and optionTitle. The
 * reading and updating methods act only while AppConfig.customProductOptionsEnabled is set.
 */
package app.product.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.qualaro.robin.database.CartUtils;
import com.qualaro.robin.kotlin.model.ProductDetailWebViewBannerResponse;
import com.qualaro.robin.kotlin.data.model.response.description.DescriptionListResponse;
import com.qualaro.utils.AppSetup;
import org.json.JSONArray;
import org.json.JSONObject;

public class Product implements Comparable<Product> {


    /**
     * Together with optionString and optionTitle, this is the key that matches hidden-product
     * entries to cart lines.
     */
    public String productID = "";

    /**
     * Unlike most string fields here, name has no default and is null until set.
     */
    public String name;

    public String handle;

    public Float retailPrice = 0f;

    /**
     * sellingPrice is what Order.calculateCartTotal multiplies by quantity and what a
     * hidden-product entry stores as its price; fetchHiddenProduct sets it and retailPrice to the
     * same value.
     */
    public Float sellingPrice = 0f;

    public String imageUrl = "";

    /**
     * Every product gets its own overlay from the package-private constructor, starting at
     * TOP_LEFT, not square, scalePrecentage 25 and url "".
     */
    public OverlayImage overlayImage = new OverlayImage();

    public String vendor = "";

    public String optionTitle = "";

    /**
     * Null by default; hidden lines hold the variant id here. A cart line with a null optionString
     * throws in updateHiddenProductInDB's comparison, and the catch there ends the whole update.
     */
    public String optionString;

    /**
     * Boxed Integer: comparisons such as == 0 and > unbox it, so a null quantity throws
     * NullPointerException in the step methods and in updateHiddenProductInDB.
     */
    public Integer quantity = 0;

    public String prevOptionTitle = "";

    public String productType = "";

    /**
     * minQuantity, maxQuantity and multiple are null until set; the step methods below do not read
     * them.
     */
    private Integer minQuantity;

    private Integer maxQuantity;

    public double weight = 0;

    private Integer multiple;

    /**
     * A value of 0 blocks every increment; fetchHiddenProduct sets 999.
     */
    public Integer availableQuantity = 0;

    public String variantBasedMessage = "";

    public List<ProductOption> options = new ArrayList<>();

    public List<ProductImage> extraImages = new ArrayList<ProductImage>();

    public String barcode = "";

    public String sku = "";

    /**
     * Has no default list, so it stays null until setVariants, unlike options and extraImages.
     */
    public List<ProductVariant> variants;

    public String tags = "";

    public Boolean event_tag;

    private String optionName;

    private String widget;

    private Integer combine;

    private Integer productImageHeight;

    public Boolean isSelected;

    private String categoryParamString;

    private String optionValueWooCommerce;

    /**
     * Set for products built from a hidden-product entry (see fetchHiddenProduct).
     */
    public boolean hiddenProduct = false;

    public boolean isRoute = false;

    public boolean isFavorite = false;

    public boolean isStockAvailable;

    /**
     * The "vjr_hidden_products" array holds objects with product_id, option_string, option_value,
     * custom_option_title and price (as a string); a hidden line itself carries
     * "vjr_hidden_product": true.
     */
    public JSONObject customAttributes = new JSONObject();

    private String keyWord = "";

    private String productURL;

    private DescriptionListResponse productDescriptionListResponse;

    private ProductDetailWebViewBannerResponse productDetailWebViewBannerResponse;

    public String description;

    private boolean isImageLoaded;

    private List<ProductFilter> filters = new ArrayList<>();

    private Integer MAX_ORDER_QUANTITY = 10;

    public String extra_values;

    private boolean showPrice = true;

    private Integer ratingCount = 0;

    private Integer reviewCount = 0;

    private String rewardPoints;

    private String priceInRewardPoint;

    private Float averageRating = 0f;

    private Integer min_inventory_quantity;

    private Integer max_inventory_quantity;

    private boolean hasOptions;

    private String subTitle = "";

    private Float originalSellingPrice = 0f;

    public String campaignId;

    private String sizechartImage = "";

    private List<String> relatedProductIds = new ArrayList<>();

    private List<ProductAttribute> attributes = new ArrayList<>();

    private List<ProductReview> reviews = new ArrayList<>();

    private String shippingTime = "";

    private String model = "";

    private String dispatchTime = "";

    private List<DiscountTier> discountArrayList = new ArrayList<>();

    /**
     * These two flags start false and are set on their own, apart from the min/max inventory
     * Integer fields above.
     */
    private boolean minInventoryQuantityIsNull;

    private boolean maxInventoryQuantityIsNull;

    public boolean isEnablePlusMinusView() {
        return isEnablePlusMinusView;
    }

    public void setEnablePlusMinusView(boolean enablePlusMinusView) {
        isEnablePlusMinusView = enablePlusMinusView;
    }

    /**
     * Defaults to true, so the flag reads on until setEnablePlusMinusView(false) is called.
     */
    private boolean isEnablePlusMinusView = true;

    private int currentDeliveryOption;

    /**
     * The three telrivel flags start true, while currentDeliveryOption starts at 0.
     */
    private boolean telrivelConditionalDelivery = true;

    private boolean telrivelConditionalPickup = true;

    private boolean telrivelConditionalShipping = true;

    public int getCurrentDeliveryOption() {
        return currentDeliveryOption;
    }

    public void setCurrentDeliveryOption(int currentDeliveryOption) {
        this.currentDeliveryOption = currentDeliveryOption;
    }

    public boolean isTelrivelConditionalDelivery() {
        return telrivelConditionalDelivery;
    }

    public void setTelrivelConditionalDelivery(boolean telrivelConditionalDelivery) {
        this.telrivelConditionalDelivery = telrivelConditionalDelivery;
    }

    public boolean isTelrivelConditionalPickup() {
        return telrivelConditionalPickup;
    }

    public void setTelrivelConditionalPickup(boolean telrivelConditionalPickup) {
        this.telrivelConditionalPickup = telrivelConditionalPickup;
    }

    public boolean isTelrivelConditionalShipping() {
        return telrivelConditionalShipping;
    }

    public void setTelrivelConditionalShipping(boolean telrivelConditionalShipping) {
        this.telrivelConditionalShipping = telrivelConditionalShipping;
    }

    /**
     * Leaves every field at the defaults declared above.
     */
    public Product() {

    }

    /**
     * Refuses when nothing is available or when quantity equals availableQuantity, compared by
     * value with Objects.equals. With 3 available, 2 steps to 3 and returns true, and then 3
     * returns false.
     */
    public boolean incrementQuantity() {

        if (availableQuantity == 0 || Objects.equals(quantity, availableQuantity))
            return false;

        quantity++;

        return true;

    }

    /**
     * Stops at 0 and never goes negative; minQuantity is not consulted, so 1 steps to 0.
     */
    public boolean decrementQuantity() {

        if (quantity == 0)
            return false;

        quantity--;

        return true;

    }

    /**
     * ProductImage does not override equals, so indexOf finds this same instance, not another
     * image with the same url. Returns -1 when it is absent, and also when a null extraImages
     * makes indexOf throw.
     */
    public int findImagePosition(ProductImage image) {

        try {
            return extraImages.indexOf(image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;

    }

    /**
     * Returns the index of the first image whose url equals url. Gives -1 when none matches, or
     * when a null list or a null image url throws before a match.
     */
    public int findImagePosition(String url) {
        int position = -1;
        try {
            for (ProductImage image : extraImages) {
                if (image.url.equals(url)) {
                    position = extraImages.indexOf(image);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public Float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public Float getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }


    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public String getOptionString() {
        return optionString;
    }

    public void setOptionString(String optionString) {
        this.optionString = optionString;
    }


    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Stores the value with no bounds; incrementQuantity and decrementQuantity are the bounded
     * ways to change it.
     */
    public void setQuantity(Integer quantity) {


        this.quantity = quantity;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ProductImage> getExtraImages() {
        return extraImages;
    }

    public void setExtraImages(List<ProductImage> extraImages) {
        this.extraImages = extraImages;
    }

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Integer availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public Integer getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(Integer minQuantity) {
        this.minQuantity = minQuantity;
    }


    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }

    public void setVariants(List<ProductVariant> variants) {
        this.variants = variants;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public void setMultiple(Integer multiple) {
        this.multiple = multiple;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }


    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public String getVariantBasedMessage() {
        return variantBasedMessage;
    }

    public void setVariantBasedMessage(String variantBasedMessage) {
        this.variantBasedMessage = variantBasedMessage;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getCategoryParamString() {
        return categoryParamString;
    }

    public void setCategoryParamString(String categoryParamString) {
        this.categoryParamString = categoryParamString;
    }

    /**
     * position defaults to TOP_LEFT (1) and the three constants name its values; square defaults
     * to false and scalePrecentage to 25.
     */
    public static class OverlayImage extends ProductImage {

        public static final int TOP_LEFT = 1;
        public static final int TOP_RIGHT = 2;
        public static final int CENTER = 3;
        public int position = 1;
        public boolean square = false;
        public int scalePrecentage = 25;

        /**
         * This constructor is package-private, so code outside app.product.model makes an overlay
         * through the url constructor.
         */
        OverlayImage(){

        }

        public OverlayImage(String url) {
            this.url = url;
        }

    }

    /**
     * All fields start as "", so url is not null unless assigned, which findImagePosition(String)
     * relies on when comparing.
     */
    public static class ProductImage {

        public String url = "";
        public String altString = "";
        public String video_src = "";
        public String buffer_url = "";
        public String youtube_id = "";
        public String imageId = "";

        public ProductImage() {

        }

        public ProductImage(String url) {
            this.url = url;
        }

    }

    /**
     * Orders by stock only: when this is in stock and o is not, the result is -1, so in-stock
     * products come first. Equal stock gives 0, so a stable sort such as Collections.sort keeps
     * their relative order.
     */
    @Override
    public int compareTo(Product o) {
        if (this.isStockAvailable == o.isStockAvailable())
            return 0;
        else if (o.isStockAvailable())
            return 1;
        else
            return -1;
    }

    public List<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(List<ProductOption> options) {
        this.options = options;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Custom options are skipped. Any other option fails the check only when it is not optional
     * and has no selected value, and an empty option list gives true.
     */
    public boolean isAllOptionsSelected() {
        for (ProductOption productOption : this.getOptions()) {
            if (productOption.isCustomOption()) {
                // custom options need no selected value
            } else if (productOption.getSelectedOptionValue() == null && !productOption.getOptional()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no selected option value is out of stock. It also returns true when there are no
     * options at all.
     */
    public boolean isAllOptionsAvailable() {
        if (this.getOptions().size() == 0) {
            return true;
        } else {
            for (ProductOption productOption : this.getOptions()) {
                // An option with nothing selected passes. For example, one unselected option and
                // one with an in-stock selected value give true.
                if (productOption.getSelectedOptionValue() != null && !productOption.getSelectedOptionValue().isStockAvailable()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Stricter than isAllOptionsSelected: every option, custom or optional included, needs a
     * selected value; an empty list still gives true.
     */
    public boolean isAllWooCcommerceOptionsSelected() {
        for (ProductOption productOption : this.getOptions()) {
            if (productOption.getSelectedOptionValue() == null) {
                return false;
            }
        }
        return true;
    }

    public List<ProductFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<ProductFilter> filters) {
        this.filters = filters;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public Integer getCombine() {
        return combine;
    }

    public void setCombine(Integer combine) {
        this.combine = combine;
    }

    public boolean getImageLoaded() {
        return this.isImageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.isImageLoaded = imageLoaded;
    }

    public Integer getProductImageHeight() {
        return productImageHeight;
    }

    public void setProductImageHeight(Integer productImageHeight) {
        this.productImageHeight = productImageHeight;
    }

    public String getExtra_values() {
        return extra_values;
    }

    public void setExtra_values(String extra_values) {
        this.extra_values = extra_values;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public String getPriceInRewardPoint() {
        return priceInRewardPoint;
    }

    public void setPriceInRewardPoint(String priceInRewardPoint) {
        this.priceInRewardPoint = priceInRewardPoint;
    }

    public Float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Float averageRating) {
        this.averageRating = averageRating;
    }

    public Integer getMin_inventory_quantity() {
        return min_inventory_quantity;
    }

    public void setMin_inventory_quantity(Integer min_inventory_quantity) {
        this.min_inventory_quantity = min_inventory_quantity;
    }

    public Integer getMax_inventory_quantity() {
        return max_inventory_quantity;
    }

    public void setMax_inventory_quantity(Integer max_inventory_quantity) {
        this.max_inventory_quantity = max_inventory_quantity;
    }

    public Boolean getEvent_tag() {
        return event_tag;
    }

    public void setEvent_tag(Boolean event_tag) {
        this.event_tag = event_tag;
    }

    public boolean isStockAvailable() {
        return isStockAvailable;
    }

    public void setIsStockAvailable(boolean stockAvailable) {
        isStockAvailable = stockAvailable;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public void setOptionValueWooCommerce(String optionValue) {
        this.optionValueWooCommerce = optionValue;
    }

    public String getOptionValueWooCommerce() {
        return optionValueWooCommerce;
    }

    public boolean isHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * A null type is stored as "", so this setter never makes getProductType return null.
     */
    public void setProductType(String productType) {
        this.productType = productType == null ? "" : productType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Float getOriginalSellingPrice() {
        return originalSellingPrice;
    }

    public void setOriginalSellingPrice(Float originalSellingPrice) {
        this.originalSellingPrice = originalSellingPrice;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public List<DiscountTier> getDiscountArrayList() {
        return discountArrayList;
    }

    public void setDiscountArrayList(List<DiscountTier> discountArrayList) {
        this.discountArrayList = discountArrayList;
    }

    public String getSizechartImage() {
        return sizechartImage;
    }

    public void setSizechartImage(String sizechartImage) {
        this.sizechartImage = sizechartImage;
    }

    public List<String> getRelatedProductIds() {
        return relatedProductIds;
    }

    public void setRelatedProductIds(List<String> relatedProductId) {
        this.relatedProductIds = relatedProductId;
    }

    /**
     * Re-creates the list when a setter left it null; addAttribute does the same for attributes.
     */
    public void addRelatedProductId(String relatedProductId) {
        if (this.relatedProductIds == null) this.relatedProductIds = new ArrayList<>();
        this.relatedProductIds.add(relatedProductId);
    }

    public List<ProductReview> getReviews() {
        return reviews;
    }

    public void setReviews(List<ProductReview> reviewsArray) {
        this.reviews = reviewsArray;
    }

    public Integer getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(Integer reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getShippingTime() {
        return shippingTime;
    }

    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public List<ProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ProductAttribute> attributes) {
        this.attributes = attributes;
    }

    public void addAttribute(ProductAttribute attr) {
        if (this.attributes == null) this.attributes = new ArrayList<>();
        this.attributes.add(attr);
    }

    public JSONObject getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(JSONObject customAttributes) {
        this.customAttributes = customAttributes;
    }

    public DescriptionListResponse getProductDescriptionListResponse() {
        return productDescriptionListResponse;
    }

    public void setProductDescriptionListResponse(DescriptionListResponse descriptionListResponse) {
        this.productDescriptionListResponse = descriptionListResponse;
    }

    public ProductDetailWebViewBannerResponse getProductDetailWebViewBannerResponse() {
        return productDetailWebViewBannerResponse;
    }

    public void setProductDetailWebViewBannerResponse(ProductDetailWebViewBannerResponse webViewBannerResponse) {
        this.productDetailWebViewBannerResponse = webViewBannerResponse;
    }

    public boolean isMaxInventoryQuantityIsNull() {
        return maxInventoryQuantityIsNull;
    }

    public void setMaxInventoryQuantityIsNull(boolean maxInventoryQuantityIsNull) {
        this.maxInventoryQuantityIsNull = maxInventoryQuantityIsNull;
    }

    public boolean isMinInventoryQuantityIsNull() {
        return minInventoryQuantityIsNull;
    }

    public void setMinInventoryQuantityIsNull(boolean minInventoryQuantityIsNull) {
        this.minInventoryQuantityIsNull = minInventoryQuantityIsNull;
    }

    /**
     * Only required options count. Check-box options need a non-empty getSelectedOptionValues
     * list, and every other type needs getSelectedOptionValue. Optional options, and an empty
     * option list, pass.
     */
    public boolean isKRAllOptionsSelected() {
        for (ProductOption productOption : this.getOptions()) {
            if (productOption.isRequired()) {
                if (productOption.getOptionType().equals(ProductOption.OptionType.CHECK_BOX)) {
                    if (productOption.getSelectedOptionValues() == null || productOption.getSelectedOptionValues().size() <= 0) {
                        return false;
                    }
                } else {
                    if (productOption.getSelectedOptionValue() == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Records in customAttributes which hidden product was chosen for productOption. With a hidden
     * product, an identical entry adds nothing; otherwise, unless updateHiddenProduct is set, the
     * first entry with this option's name is dropped so the option keeps one choice, and then a
     * new entry is appended. Without one, unless updateHiddenProduct is set, every entry for the
     * option is removed. A missing JSON key throws and stops the method, and the catch only prints
     * the error.
     */
    public void setCustomAttributesForHiddenProducts(ProductCustomOption productCustomOption, ProductOption productOption, boolean updateHiddenProduct, JSONArray products) {
        try {
            if (productCustomOption.getHiddenProduct() != null) {
                JSONArray array = new JSONArray();
                if (this.customAttributes.has("vjr_hidden_products")) {
                    array = this.customAttributes.getJSONArray("vjr_hidden_products");
                }
                // A passed array wins over the stored one, and it is what gets written back under
                // "vjr_hidden_products".
                if (products != null) {
                    array = products;
                }
                Product product = productCustomOption.getHiddenProduct();
                boolean isSame = false;
                // An entry with the same id, variant id and variant title is this product already
                // linked. When one matches, nothing is added, and the array is still written back.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject linked = (JSONObject) array.get(i);
                    if (linked.getString("product_id").equals(product.productID) && linked.getString("option_string").equals(product.optionString) && linked.getString("option_value").equals(product.optionTitle)) {
                        isSame = true;
                    }
                }
                // For example, with the option "Gift wrap" holding entry A, choosing B with
                // updateHiddenProduct false removes A and appends B; with true, A stays and B is
                // appended after it.
                if (!isSame) {
                    if (!updateHiddenProduct) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject hiddenProduct = (JSONObject) array.get(i);
                            String custom_option_title = hiddenProduct.getString("custom_option_title");
                            if (custom_option_title.equals(productOption.getName())) {
                                array.remove(i);
                                break;
                            }
                        }
                    }
                    JSONObject hiddenProduct = new JSONObject();
                    hiddenProduct.put("product_id", product.productID);
                    hiddenProduct.put("option_string", product.optionString);
                    hiddenProduct.put("option_value", product.optionTitle);
                    hiddenProduct.put("custom_option_title", productOption.getName());
                    // Stored as the float's text, so 4.5f becomes "4.5";
                    // fetchPriceForLinkedHiddenProducts reads it back with getDouble, which parses
                    // such strings.
                    hiddenProduct.put("price", product.sellingPrice + "");
                    // The chosen hidden product takes the parent's current quantity.
                    productCustomOption.getHiddenProduct().setQuantity(this.quantity);
                    array.put(hiddenProduct);
                }
                this.customAttributes.put("vjr_hidden_products", array);
            } else {
                JSONArray array = new JSONArray();
                if (this.customAttributes.has("vjr_hidden_products")) {
                    array = this.customAttributes.getJSONArray("vjr_hidden_products");
                }
                if (products != null) {
                    array = products;
                }
                // This loop removes while it iterates and steps back after array.remove(i), so the
                // next element, which moves into slot i, is checked too.
                if (!updateHiddenProduct) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject hiddenProduct = (JSONObject) array.get(i);
                        String custom_option_title = hiddenProduct.getString("custom_option_title");
                        if (custom_option_title.equals(productOption.getName())) {
                            array.remove(i);
                            i--;
                        }
                    }
                }
                this.customAttributes.put("vjr_hidden_products", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True as soon as the key exists, even when it holds an empty array; false whenever custom
     * product options are off.
     */
    public boolean containsHiddenProduct() {
        try {
            return AppConfig.customProductOptionsEnabled && this.customAttributes != null && this.customAttributes.has("vjr_hidden_products");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sums the price of every linked entry, so "4.5" and "2.0" give 6.5. Gives 0 when the flag is
     * off or the key is absent. When an entry has no readable price, the sum of the entries before
     * it is returned.
     */
    public float fetchPriceForLinkedHiddenProducts() {
        float price = 0.0f;
        try {
            if (this.customAttributes != null && AppConfig.customProductOptionsEnabled && this.customAttributes.has("vjr_hidden_products")) {
                JSONArray array = this.customAttributes.getJSONArray("vjr_hidden_products");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject product = (JSONObject) array.get(i);
                    price = price + (float) product.getDouble("price");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * For each linked entry, finds the first cart line with the same product id, optionString and
     * optionTitle, applies cartAction to it and saves it through CartUtils. An entry with no
     * matching line is skipped, and INSERT matches but changes nothing.
     */
    public void updateHiddenProductInDB(List<Product> cartProducts, CartAction cartAction) {
        try {
            if (AppConfig.customProductOptionsEnabled && this.customAttributes != null && this.customAttributes.has("vjr_hidden_products")) {
                JSONArray array = this.customAttributes.getJSONArray("vjr_hidden_products");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject product = (JSONObject) array.get(i);
                    // This key product is used only to compare against the cart lines; it is never
                    // saved.
                    Product cartProduct = new Product();
                    cartProduct.productID = product.getString("product_id");
                    cartProduct.optionString = product.getString("option_string");
                    cartProduct.optionTitle = product.getString("option_value");
                    cartProduct.customAttributes = new JSONObject();
                    cartProduct.customAttributes.put("vjr_hidden_product", true);
                    for (int j = 0; j < cartProducts.size(); j++) {
                        Product cartLine = cartProducts.get(j);
                        if (cartLine.productID.equals(cartProduct.productID)
                                && cartLine.optionString.equals(cartProduct.optionString)
                                && cartLine.optionTitle.equals(cartProduct.optionTitle)) {
                            if (cartAction == CartAction.DELETE) {
                                // Deleting the parent only lowers a shared hidden line, by the
                                // parent's quantity, when that line holds more units than the
                                // parent. Example: hidden quantity 3 and parent quantity 2 gives
                                // 1. Hidden quantity 1 and parent quantity 1 removes the line from
                                // the database, from AppSetup and from the list. Removing from the
                                // list is safe only because the break below ends the inner loop at
                                // once.
                                if (cartLine.quantity > this.quantity) {
                                    cartLine.setQuantity(cartLine.quantity - this.quantity);
                                    CartUtils.updateCartProduct(cartLine);
                                } else {

                                    CartUtils.deleteCartProduct(cartLine);
                                    AppSetup.removeCartProduct(cartLine);
                                    cartProducts.remove(cartLine);
                                }
                            } else if (cartAction == CartAction.UPDATE) {
                                CartUtils.updateCartProduct(cartLine);
                            } else if (cartAction == CartAction.PLUS) {
                                cartLine.incrementQuantity();
                                CartUtils.updateCartProduct(cartLine);
                            } else if (cartAction == CartAction.MINUS) {
                                cartLine.decrementQuantity();
                                CartUtils.updateCartProduct(cartLine);
                            }
                            // Only the first matching line for each entry is touched.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a hidden line from server JSON. Returns null when "no_hidden_product" is true, or
     * when any of product_name, product_id, product_handle, variant_id, variant_title, price or
     * image_url is missing. variant_id and variant_title go into optionString and optionTitle, the
     * fields that setCustomAttributesForHiddenProducts writes as option_string and option_value.
     */
    public static Product fetchHiddenProduct(JSONObject productObj) {
        try {
            if (productObj.has("no_hidden_product") &&
                    productObj.getBoolean("no_hidden_product")) {
                return null;
            }
            Product product = new Product();
            product.name = productObj.getString("product_name");
            product.productID = productObj.getString("product_id");
            product.handle = productObj.getString("product_handle");
            product.optionString = productObj.getString("variant_id");
            product.optionTitle = productObj.getString("variant_title");
            product.sellingPrice = (float) productObj.getDouble("price");
            product.retailPrice = (float) productObj.getDouble("price");
            product.imageUrl = productObj.getString("image_url");
            // An empty image_url adds no gallery image.
            if (product.imageUrl.length() > 0) {
                product.extraImages.add(new ProductImage(product.imageUrl));
            }
            // With 999 available, incrementQuantity can step up to 999. The line starts at
            // quantity 1 and is marked both by hiddenProduct and by the "vjr_hidden_product"
            // attribute.
            product.availableQuantity = 999;
            product.quantity = 1;
            product.hiddenProduct = true;
            product.customAttributes.put("vjr_hidden_product", true);

            return product;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * updateHiddenProductInDB handles UPDATE, DELETE, PLUS and MINUS, while INSERT reaches no
     * branch there.
     */
    public enum CartAction {
        UPDATE,
        INSERT,
        DELETE,
        PLUS,
        MINUS
    }

    /**
     * Holds a titled, typed list of products with a translation key; no field has a default, so
     * every getter returns null until its setter runs.
     */
    public static class ProductWidget {
        private ArrayList<Product> widgetProductList;
        private String widget_title, widget_type, translate_key;

        public String getTranslate_key() {
            return translate_key;
        }

        public void setTranslate_key(String translate_key) {
            this.translate_key = translate_key;
        }

        public String getWidget_title() {
            return widget_title;
        }

        public void setWidget_title(String widget_title) {
            this.widget_title = widget_title;
        }

        public String getWidget_type() {
            return widget_type;
        }

        public void setWidget_type(String widget_type) {
            this.widget_type = widget_type;
        }

        public ArrayList<Product> getWidgetProductList() {
            return widgetProductList;
        }

        public void setWidgetProductList(ArrayList<Product> widgetProductList) {
            this.widgetProductList = widgetProductList;
        }
    }
}
