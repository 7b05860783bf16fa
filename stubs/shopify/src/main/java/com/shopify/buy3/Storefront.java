// Stand-in for the Shopify Buy SDK, which cannot be had here: the Storefront API's customer login
// and customer query. A query holds its operation and arguments, sent as JSON by GraphCall; the
// stand-in shop answers with all fields of the type, read into the response classes below.
package com.shopify.buy3;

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
    }

    public static final class Mutation {
        private CustomerAccessTokenCreatePayload customerAccessTokenCreate, customerAccessTokenCreateWithMultipass;

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() { return customerAccessTokenCreate; }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreateWithMultipass() { return customerAccessTokenCreateWithMultipass; }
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

        public ID getId() { return new ID(id); }

        public String getFirstName() { return firstName; }

        public String getLastName() { return lastName; }

        public String getEmail() { return email; }
    }
}
