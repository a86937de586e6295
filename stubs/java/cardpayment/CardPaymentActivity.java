// Plain stand-in for the card-payment (billing) screen, which cannot be had here: it shows the
// order's amount and invoice from the extras and answers unpaid; it never marks anything paid.
package cardpayment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CardPaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Заказ " + getIntent().getStringExtra("invoiceId") + ": "
                + getIntent().getDoubleExtra("amount", 0) + " " + getIntent().getStringExtra("currency")
                + "\nОплата картой недоступна");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
