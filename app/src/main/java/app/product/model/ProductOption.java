/*
 * Holds one product option's flags, its display type and the customer's picks. The values on offer
 * are ProductCustomOption entries, while picks are kept as OptionValue objects, either as one
 * value or as a list.
 */
package app.product.model;

import java.util.ArrayList;
import java.util.List;

/** An option of a product (size, colour, or a custom add-on) and what the customer picked. */
public class ProductOption {
    /**
     * Only three display types exist, and a new option starts as DROP_DOWN.
     */
    public enum OptionType { DROP_DOWN, RADIO, CHECK_BOX }

    /**
     * A picked value's name and stock flag; stock counts as available unless set to false.
     */
    public static class OptionValue {
        public String name = "";
        public boolean stockAvailable = true;
        public boolean isStockAvailable() { return stockAvailable; }
    }

    public String name = "";
    public boolean customOption, required;
    /**
     * Unlike the primitive required flag, this is boxed and starts as false, so getOptional
     * returns null only if someone assigns null.
     */
    public Boolean optional = false;
    public OptionType optionType = OptionType.DROP_DOWN;
    /**
     * Stays null until a single value is picked, whereas the multi-pick list below starts empty.
     */
    public OptionValue selectedOptionValue;
    public List<OptionValue> selectedOptionValues = new ArrayList<>();
    /** The values the option offers. */
    public List<ProductCustomOption> values = new ArrayList<>();

    public String getName() { return name; }
    public boolean isCustomOption() { return customOption; }
    public boolean isRequired() { return required; }
    public Boolean getOptional() { return optional; }
    public OptionType getOptionType() { return optionType; }
    public OptionValue getSelectedOptionValue() { return selectedOptionValue; }
    /**
     * Returns the live list, so a caller adding or removing entries changes this option itself.
     */
    public List<OptionValue> getSelectedOptionValues() { return selectedOptionValues; }
}
