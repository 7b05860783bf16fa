// Stand-in for the Shopify Buy SDK, which cannot be had here: the Storefront API's customer part
// (login, sign-up, password recovery, the customer and its addresses). A query holds its operation and arguments, sent as JSON by GraphCall; the
// stand-in shop answers with all fields of the type, read into the response classes below.
package com.shopify.buy3;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.ID;

import java.util.List;

public final class Storefront {
    private Storefront() {}

    public interface MutationQueryDefinition { void define(MutationQuery q); }
    public interface QueryRootQueryDefinition { void define(QueryRootQuery q); }
    public interface CustomerAccessTokenCreatePayloadQueryDefinition { void define(CustomerAccessTokenCreatePayloadQuery q); }
    public interface CustomerAccessTokenQueryDefinition { void define(CustomerAccessTokenQuery q); }
    public interface CustomerUserErrorQueryDefinition { void define(CustomerUserErrorQuery q); }
    public interface CustomerQueryDefinition { void define(CustomerQuery q); }
    public interface CustomerPayloadQueryDefinition { void define(CustomerPayloadQuery q); }
    public interface MailingAddressQueryDefinition { void define(MailingAddressQuery q); }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        MutationQuery q = new MutationQuery();
        definition.define(q);
        return q;
    }

    public static QueryRootQuery query(QueryRootQueryDefinition definition) {
        QueryRootQuery q = new QueryRootQuery();
        definition.define(q);
        return q;
    }

    abstract static class Operation {
        final JsonObject request = new JsonObject(), arguments = new JsonObject();

        void operation(String name) {
            request.addProperty("operation", name);
            request.add("arguments", arguments);
        }
    }

    public static final class MutationQuery extends Operation {
        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            operation("customerAccessTokenCreate");
            arguments.addProperty("email", input.email);
            arguments.addProperty("password", input.password);
            definition.define(new CustomerAccessTokenCreatePayloadQuery());
            return this;
        }

        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken, CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            operation("customerAccessTokenCreateWithMultipass");
            arguments.addProperty("multipassToken", multipassToken);
            definition.define(new CustomerAccessTokenCreatePayloadQuery());
            return this;
        }

        public MutationQuery customerCreate(CustomerCreateInput input, CustomerPayloadQueryDefinition definition) {
            operation("customerCreate");
            arguments.add("input", new Gson().toJsonTree(input));
            definition.define(new CustomerPayloadQuery());
            return this;
        }

        public MutationQuery customerRecover(String email, CustomerPayloadQueryDefinition definition) {
            operation("customerRecover");
            arguments.addProperty("email", email);
            definition.define(new CustomerPayloadQuery());
            return this;
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, CustomerPayloadQueryDefinition definition) {
            return address("customerAddressCreate", customerAccessToken, null, address, definition);
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address, CustomerPayloadQueryDefinition definition) {
            return address("customerAddressUpdate", customerAccessToken, id, address, definition);
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken, CustomerPayloadQueryDefinition definition) {
            return address("customerAddressDelete", customerAccessToken, id, null, definition);
        }

        private MutationQuery address(String name, String customerAccessToken, ID id, MailingAddressInput address, CustomerPayloadQueryDefinition definition) {
            operation(name);
            arguments.addProperty("customerAccessToken", customerAccessToken);
            if (id != null) arguments.addProperty("id", id.toString());
            if (address != null) arguments.add("address", new Gson().toJsonTree(address));
            definition.define(new CustomerPayloadQuery());
            return this;
        }
    }

    public static final class QueryRootQuery extends Operation {
        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition definition) {
            operation("customer");
            arguments.addProperty("customerAccessToken", customerAccessToken);
            definition.define(new CustomerQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenCreateInput {
        final String email, password;

        public CustomerAccessTokenCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public static final class CustomerCreateInput {
        final String email, password;
        String firstName, lastName, phone;

        public CustomerCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public CustomerCreateInput setFirstName(String firstName) { this.firstName = firstName; return this; }

        public CustomerCreateInput setLastName(String lastName) { this.lastName = lastName; return this; }

        public CustomerCreateInput setPhone(String phone) { this.phone = phone; return this; }
    }

    public static final class MailingAddressInput {
        String firstName, lastName, company, address1, address2, city, province, country, zip, phone;

        public MailingAddressInput setFirstName(String v) { firstName = v; return this; }
        public MailingAddressInput setLastName(String v) { lastName = v; return this; }
        public MailingAddressInput setCompany(String v) { company = v; return this; }
        public MailingAddressInput setAddress1(String v) { address1 = v; return this; }
        public MailingAddressInput setAddress2(String v) { address2 = v; return this; }
        public MailingAddressInput setCity(String v) { city = v; return this; }
        public MailingAddressInput setProvince(String v) { province = v; return this; }
        public MailingAddressInput setCountry(String v) { country = v; return this; }
        public MailingAddressInput setZip(String v) { zip = v; return this; }
        public MailingAddressInput setPhone(String v) { phone = v; return this; }
    }

    /** The fields of a customer mutation's payload: the customer or address it made, and its user errors. */
    public static final class CustomerPayloadQuery {
        public CustomerPayloadQuery customer(CustomerQueryDefinition definition) { definition.define(new CustomerQuery()); return this; }

        public CustomerPayloadQuery customerAddress(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }

        public CustomerPayloadQuery deletedCustomerAddressId() { return this; }

        public CustomerPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            definition.define(new CustomerUserErrorQuery());
            return this;
        }
    }

    public static final class MailingAddressQuery {
        public MailingAddressQuery firstName() { return this; }
        public MailingAddressQuery lastName() { return this; }
        public MailingAddressQuery company() { return this; }
        public MailingAddressQuery address1() { return this; }
        public MailingAddressQuery address2() { return this; }
        public MailingAddressQuery city() { return this; }
        public MailingAddressQuery province() { return this; }
        public MailingAddressQuery country() { return this; }
        public MailingAddressQuery zip() { return this; }
        public MailingAddressQuery phone() { return this; }
    }

    public static final class CustomerAccessTokenCreatePayloadQuery {
        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            definition.define(new CustomerAccessTokenQuery());
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            definition.define(new CustomerUserErrorQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenQuery {
        public CustomerAccessTokenQuery accessToken() { return this; }
    }

    public static final class CustomerUserErrorQuery {
        public CustomerUserErrorQuery message() { return this; }
    }

    public static final class CustomerQuery {
        public CustomerQuery firstName() { return this; }

        public CustomerQuery lastName() { return this; }

        public CustomerQuery email() { return this; }

        public CustomerQuery addresses(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }

        public CustomerQuery defaultAddress(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }
    }

    public static final class Mutation {
        private CustomerAccessTokenCreatePayload customerAccessTokenCreate, customerAccessTokenCreateWithMultipass;
        private CustomerPayload customerCreate, customerRecover, customerAddressCreate, customerAddressUpdate, customerAddressDelete;

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() { return customerAccessTokenCreate; }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreateWithMultipass() { return customerAccessTokenCreateWithMultipass; }

        public CustomerPayload getCustomerCreate() { return customerCreate; }

        public CustomerPayload getCustomerRecover() { return customerRecover; }

        public CustomerPayload getCustomerAddressCreate() { return customerAddressCreate; }

        public CustomerPayload getCustomerAddressUpdate() { return customerAddressUpdate; }

        public CustomerPayload getCustomerAddressDelete() { return customerAddressDelete; }
    }

    /** The payload of a customer mutation; only the fields of its own mutation are filled. */
    public static final class CustomerPayload {
        private Customer customer;
        private MailingAddress customerAddress;
        private String deletedCustomerAddressId;
        private List<CustomerUserError> customerUserErrors;

        public Customer getCustomer() { return customer; }

        public MailingAddress getCustomerAddress() { return customerAddress; }

        public String getDeletedCustomerAddressId() { return deletedCustomerAddressId; }

        public List<CustomerUserError> getCustomerUserErrors() { return customerUserErrors; }
    }

    public static final class CustomerAccessTokenCreatePayload {
        private CustomerAccessToken customerAccessToken;
        private List<CustomerUserError> customerUserErrors;

        public CustomerAccessToken getCustomerAccessToken() { return customerAccessToken; }

        public List<CustomerUserError> getCustomerUserErrors() { return customerUserErrors; }
    }

    public static final class CustomerAccessToken {
        private String accessToken;

        public String getAccessToken() { return accessToken; }
    }

    public static final class CustomerUserError {
        private String message;

        public String getMessage() { return message; }
    }

    public static final class QueryRoot {
        private Customer customer;

        public Customer getCustomer() { return customer; }
    }

    public static final class Customer {
        private String id, firstName, lastName, email;
        private List<MailingAddress> addresses;
        private MailingAddress defaultAddress;

        public ID getId() { return new ID(id); }

        public String getFirstName() { return firstName; }

        public String getLastName() { return lastName; }

        public String getEmail() { return email; }

        public List<MailingAddress> getAddresses() { return addresses; }

        public MailingAddress getDefaultAddress() { return defaultAddress; }
    }

    public static final class MailingAddress {
        private String id, firstName, lastName, company, address1, address2, city, province, country, zip, phone;

        public ID getId() { return new ID(id); }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getCompany() { return company; }
        public String getAddress1() { return address1; }
        public String getAddress2() { return address2; }
        public String getCity() { return city; }
        public String getProvince() { return province; }
        public String getCountry() { return country; }
        public String getZip() { return zip; }
        public String getPhone() { return phone; }
    }
}
