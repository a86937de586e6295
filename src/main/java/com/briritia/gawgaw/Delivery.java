/*
 * Shows a two-tab screen: a pair of buttons switches between a left panel and a right panel, and
 * only one of them is marked selected and visible at a time. Each press of the right button builds
 * a fixed HTML list of links grouped under letter headings and loads it into the WebView before
 * showing the right panel. Both buttons reset the shared scroll view to the top. The left tab
 * opens at start because its listener is fired after both listeners are set, and the back button
 * closes the activity.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.qualelix.gawgaw.R;

/**
 * The activity keeps no fields of its own; which tab is open is held only in the buttons' selected
 * flags and the panels' visibility.
 */
public class Delivery extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, before the content view is set, as the Activity contract
		// requires.
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below; without it those lookups
		// return null and the listener registrations throw NullPointerException.
		setContentView(R.layout.delivery);
		// The left tab only toggles views and loads nothing, so the WebView keeps its last content
		// after switching back.
		findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set on every press, so the pair stays mutually exclusive
				// whichever button was selected before, including a repeated press of the same
				// button.
				findViewById(R.id.left_button).setSelected(true);
				findViewById(R.id.right_button).setSelected(false);
				// The panel ids come from by.renvivia.R rather than the app's own R, so the layout
				// has to declare them under those names.
				findViewById(by.renvivia.R.id.left).setVisibility(View.VISIBLE);
				// GONE rather than INVISIBLE removes the hidden panel from layout, so it takes no
				// space in the scroll view.
				findViewById(by.renvivia.R.id.right).setVisibility(View.GONE);
				// Scrolling to 0,0 makes the newly shown panel start at its top rather than at the
				// offset kept from the previous tab.
				findViewById(R.id.scroll).scrollTo(0, 0);
			}
		});
		findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flag swap as the left button, mirrored.
				findViewById(R.id.right_button).setSelected(true);
				findViewById(R.id.left_button).setSelected(false);
				// The markup is a constant built as a string on each press, and its links are
				// absolute, so they do not depend on a base URL. Anyone editing it must keep the
				// tags balanced, because the WebView renders whatever it is given.
				String dataString = "<p><br></p><p>Города доставки:</p><ul class=\"cul\"><li><a href=\"http://zhdalians.ru/branches/21/\"><strong>Москва</strong></a></li><li><noindex><span class=\"cwc\">А</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/41/\">Анапа</a></li><li><a href=\"http://zhdalians.ru/branches/223/\">Абакан</a></li><li><a href=\"http://zhdalians.ru/branches/340/\">Астрахань</a></li><li><a href=\"http://zhdalians.ru/branches/342/\" rel=\"342\">Алушта (Крым)</a></li><li><noindex><span class=\"cwc\">Б</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/9/\">Белогорск</a></li><li><a href=\"http://zhdalians.ru/branches/10/\">Благовещенск</a></li><li><a href=\"http://zhdalians.ru/branches/30/\">Биробиджан</a></li><li><a href=\"http://zhdalians.ru/branches/39/\" rel=\"39\">Барнаул</a></li><li><a href=\"http://zhdalians.ru/branches/336/\" rel=\"336\">Брянск</a></li><li><a href=\"http://zhdalians.ru/branches/234/\" rel=\"234\">Бийск</a></li><li><a href=\"http://zhdalians.ru/branches/345/\" rel=\"345\">Балаклава (Крым)</a></li><li><a href=\"http://zhdalians.ru/branches/346/\" rel=\"346\">Бахчисарай (Крым)</a></li><li><noindex><span class=\"cwc\">В</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/13/\">Владивосток</a></li><li><a href=\"http://zhdalians.ru/branches/47/\">Владимир</a></li><li><a href=\"http://zhdalians.ru/branches/48/\">Волгоград</a></li><li><a href=\"http://zhdalians.ru/branches/50/\" rel=\"50\">Волжский</a></li><li><a href=\"http://zhdalians.ru/branches/52/\" rel=\"52\">Воронеж</a></li><li><noindex><span class=\"cwc\">Г</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/248/\">Горячий Ключ</a></li><li><a href=\"http://zhdalians.ru/branches/245/\">Геленджик</a></li><li><a href=\"http://zhdalians.ru/branches/343/\">Гурзуф (Крым)</a></li><li><noindex><span class=\"cwc\">Д</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/349/\">Джанкой (Крым)</a></li><li><noindex><span class=\"cwc\">Е</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/54/\">Екатеринбург</a></li><li><a href=\"http://zhdalians.ru/branches/348/\">Евпатория (Крым)</a></li></ul><ul class=\"cul\"><li><noindex><span class=\"cwc\">И</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/6/\">Иркутск</a></li><li><a href=\"http://zhdalians.ru/branches/55/\">Иваново</a></li><li><a href=\"http://zhdalians.ru/branches/56/\">Ижевск</a></li><li><noindex><span class=\"cwc\">Й</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/57/\">Йошкар-Ола</a></li><li><noindex><span class=\"cwc\">К</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/31/\">Кемерово</a></li><li><a href=\"http://zhdalians.ru/branches/27/\">Красноярск</a></li><li><a href=\"http://zhdalians.ru/branches/58/\">Казань</a></li><li><a href=\"http://zhdalians.ru/branches/61/\" rel=\"61\">Киров</a></li><li><a href=\"http://zhdalians.ru/branches/62/\" rel=\"62\">Кострома</a></li><li><a href=\"http://zhdalians.ru/branches/63/\" rel=\"63\">Краснодар</a></li><li><a href=\"http://zhdalians.ru/branches/64/\" rel=\"64\">Курган</a></li><li><a href=\"http://zhdalians.ru/branches/65/\" rel=\"65\">Курск</a></li><li><a href=\"http://zhdalians.ru/branches/118/\" rel=\"118\">Комсомольск-на-Амуре</a></li><li><a href=\"http://zhdalians.ru/branches/333/\" rel=\"333\">Крымск</a></li><li><a href=\"http://zhdalians.ru/branches/350/\" rel=\"350\">Красногвардейск (Крым)</a></li><li><noindex><span class=\"cwc\">Л</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/66/\">Липецк</a></li><li><noindex><span class=\"cwc\">М</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/68/\">Магнитогорск</a></li><li><a href=\"http://zhdalians.ru/branches/69/\">Миасс</a></li><li><a href=\"http://zhdalians.ru/branches/70/\">Мурманск</a></li><li><a href=\"http://zhdalians.ru/branches/115/\" rel=\"115\">Майкоп</a></li><li><noindex><span class=\"cwc\">Н</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/2/\">Новосибирск</a></li><li><a href=\"http://zhdalians.ru/branches/32/\">Новокузнецк</a></li><li><a href=\"http://zhdalians.ru/branches/71/\">Наб.Челны</a></li><li><a href=\"http://zhdalians.ru/branches/72/\" rel=\"72\">Ниж.Новгород</a></li></ul><ul class=\"cul\"><li><noindex><span class=\"cwc\">Н</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/73/\">Ниж.Тагил</a></li><li><a href=\"http://zhdalians.ru/branches/74/\">Нижневартовск</a></li><li><a href=\"http://zhdalians.ru/branches/75/\">Новый Уренгой</a></li><li><a href=\"http://zhdalians.ru/branches/76/\" rel=\"76\">Новороссийск</a></li><li><a href=\"http://zhdalians.ru/branches/323/\" rel=\"323\">Ноябрьск</a></li><li><noindex><span class=\"cwc\">О</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/29/\">Омск</a></li><li><a href=\"http://zhdalians.ru/branches/78/\">Орел</a></li><li><a href=\"http://zhdalians.ru/branches/79/\">Оренбург</a></li><li><a href=\"http://zhdalians.ru/branches/80/\" rel=\"80\">Орск</a></li><li><a href=\"http://zhdalians.ru/branches/324/\" rel=\"324\">Октябрьский</a></li><li><noindex><span class=\"cwc\">П</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/81/\">Пенза</a></li><li><a href=\"http://zhdalians.ru/branches/82/\">Пермь</a></li><li><a href=\"http://zhdalians.ru/branches/85/\">Псков</a></li><li><a href=\"http://zhdalians.ru/branches/116/\" rel=\"116\">Пятигорск</a></li><li><noindex><span class=\"cwc\">Р</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/86/\">Ростов-на-Дону</a></li><li><a href=\"http://zhdalians.ru/branches/88/\">Рязань</a></li><li><noindex><span class=\"cwc\">С</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/1/\">Санкт-Петербург</a></li><li><a href=\"http://zhdalians.ru/branches/89/\">Самара</a></li><li><a href=\"http://zhdalians.ru/branches/90/\">Саранск</a></li><li><a href=\"http://zhdalians.ru/branches/91/\" rel=\"91\">Саратов</a></li><li><a href=\"http://zhdalians.ru/branches/92/\" rel=\"92\">Смоленск</a></li><li><a href=\"http://zhdalians.ru/branches/93/\" rel=\"93\">Сочи</a></li><li><a href=\"http://zhdalians.ru/branches/94/\" rel=\"94\">Ставрополь</a></li><li><a href=\"http://zhdalians.ru/branches/96/\" rel=\"96\">Стерлитамак</a></li></ul><ul class=\"cul\"><li><noindex><span class=\"cwc\">С</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/97/\">Сургут</a></li><li><a href=\"http://zhdalians.ru/branches/98/\">Сыктывкар</a></li><li><a href=\"http://zhdalians.ru/branches/338/\">Севастополь (Крым)</a></li><li><a href=\"http://zhdalians.ru/branches/334/\" rel=\"334\">Симферополь (Крым)</a></li><li><a href=\"http://zhdalians.ru/branches/347/\" rel=\"347\">Саки (Крым)</a></li><li><noindex><span class=\"cwc\">Т</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/99/\">Таганрог</a></li><li><a href=\"http://zhdalians.ru/branches/102/\">Тольятти</a></li><li><a href=\"http://zhdalians.ru/branches/103/\">Тула</a></li><li><a href=\"http://zhdalians.ru/branches/104/\" rel=\"104\">Тюмень</a></li><li><a href=\"http://zhdalians.ru/branches/304/\" rel=\"304\">Томск</a></li><li><noindex><span class=\"cwc\">У</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/7/\">Улан-Удэ</a></li><li><a href=\"http://zhdalians.ru/branches/12/\">Уссурийск</a></li><li><a href=\"http://zhdalians.ru/branches/105/\">Ульяновск</a></li><li><a href=\"http://zhdalians.ru/branches/106/\" rel=\"106\">Уфа</a></li><li><noindex><span class=\"cwc\">Ф</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/344/\">Форос (Крым)</a></li><li><noindex><span class=\"cwc\">Х</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/11/\">Хабаровск</a></li><li><a href=\"http://zhdalians.ru/branches/107/\">Ханты-Мансийск</a></li><li><noindex><span class=\"cwc\">Ч</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/8/\">Чита</a></li><li><a href=\"http://zhdalians.ru/branches/108/\">Чебоксары</a></li><li><a href=\"http://zhdalians.ru/branches/109/\">Челябинск</a></li><li><noindex><span class=\"cwc\">Я</span></noindex></li><li><noindex><span class=\"cwc\"></span></noindex><a href=\"http://zhdalians.ru/branches/114/\">Ярославль</a></li><li><a href=\"http://zhdalians.ru/branches/341/\">Ялта (Крым)</a></li></ul><p><br></p>";
				// The WebView is looked up on each press rather than cached, so the id must exist
				// in the layout.
				WebView web = (WebView) findViewById(R.id.web);
				// With a null base URL the page gets a blank origin and no history URL. The
				// explicit UTF-8 encoding is what lets the Cyrillic text render correctly. Each
				// press reloads the page from scratch.
				web.loadDataWithBaseURL(null, dataString, "text/html", "UTF-8" , null);
				// The visibility changes come after the load call, but loading is asynchronous, so
				// the panel may appear before rendering finishes.
				findViewById(by.renvivia.R.id.left).setVisibility(View.GONE);
				findViewById(by.renvivia.R.id.right).setVisibility(View.VISIBLE);
				findViewById(R.id.scroll).scrollTo(0, 0);
			}
		});
		// callOnClick runs the left listener synchronously, so it must come after that listener is
		// attached. Without a listener it would do nothing, and both panels would keep their
		// layout defaults. It also means the WebView is not loaded until the user first picks the
		// right tab.
		findViewById(R.id.left_button).callOnClick();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() ends this activity so the previous one on the back stack is shown
				// again; no result is set.
				finish();
			}
		});
	}
}
