/*
 * Serializable holder for purchases that are still to be retried.
 */
package jp.elbeza.sensilglobal.billing;

import java.io.Serializable;
import java.util.ArrayList;

import jp.elbeza.sensilglobal.billing.util.Purchase;

public class RetryBillingModel implements Serializable{
    private static final long serialVersionUID = 771516645280462630L;
    public ArrayList<Purchase> retryList;
}
