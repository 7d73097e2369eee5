package com.alex.mix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.mix.R;

/**
 * Static contacts page with a donation button.
 */
public class ContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contacts, null);
        TextView textView = (TextView) v.findViewById(R.id.editText);
        // The HTML is parsed into styled spans. The anchors become tappable only through the
        // movement method set below.
        textView.setText(Html
                .fromHtml("<p> Контакты:<br/>Автор - <a href=\"http://author.example\"><strong>Иван Петров&nbsp;</strong><br /></a> " +
                        "Разработчик - <strong><a href=\"http://developer.example\">Пётр Сидоров</a></strong></p> " +
                        "<div> ●Аранжировка<br />" +
                        "●Компьютерная музыка<br />" +
                        "●Звукозапись<br/>" +
                        "Группа ВКонтакте: <strong><a href=\"http://group.example\">makemusic</a></strong><br/>" +
                        "По вопросам сотрудничества и рекламы обращайтесь через форму обратной связи."));
        // Without LinkMovementMethod the links render styled but taps do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        v.findViewById(R.id.btn_yandex_donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment form opens in whatever app handles ACTION_VIEW. The default-sum
                // parameter pre-fills 150 and writer=buyer lets the payer change it.
                String url = "https://money.yandex.ru/embed/shop.xml?account=" +
                        "YOUR_ACCOUNT_ID&quickpay=shop&payment-type-choice=on&writer=buyer&targets-hint=&default-sum=150&button-text=04&successURL=";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        return v;
    }
}
