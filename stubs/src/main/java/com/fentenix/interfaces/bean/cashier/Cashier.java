// Stand-in for the fentenix pay SDK core (outside product): the pay type the hub runs now.
package com.fentenix.interfaces.bean.cashier;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

public class Cashier {
    private static final Cashier INSTANCE = new Cashier();
    private Paytype_Schema currPaytypeSchema;

    public static Cashier instance() {
        return INSTANCE;
    }

    public Paytype_Schema getmCurrPaytypeSchema() {
        return currPaytypeSchema;
    }

    public void setmCurrPaytypeSchema(Paytype_Schema schema) {
        currPaytypeSchema = schema;
    }
}
