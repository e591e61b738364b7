/*
 * Info screen that shows the stored user email, four icon-and-label entries and the app version.
 * The views and prefUser are injected before init runs. Each entry is a click target. The
 * components entry opens ComponentesPMCActivity. The rate entry opens this package's store page
 * through a market: URI. The other two start an email intent through MyApplication.sendEmail with
 * a fixed recipient, a subject string and an empty body.
 */
package br.com.lansavel.actv;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_info)
public class InfoActivity
    extends BaseActivity
{

    @ViewById(R.id.txt_userEmail)
    TextView userEmailTextView;

    @ViewById(R.id.layout_btComponentes)
    View btComponentes;

    @ViewById(R.id.layout_btAvalie)
    View btAvalie;

    @ViewById(R.id.layout_btFaleConosco)
    View btFaleConosco;

    @ViewById(R.id.layout_btPlanoCorp)
    View btPlanoCorp;

    @ViewById(R.id.textVersion)
    TextView textVersion;

    @Pref
    PrefUser_ prefUser;

    @AfterViews
    public void init() {
        //Settings typeface
        MyApplication.setTypeface(userEmailTextView, "Futura Medium BT.ttf");
        //Setup text
        userEmailTextView.setText(getString(R.string.cap, prefUser.email().getOr("-")));
        //Adiciona title da activity
        setTitle(getTitle().toString().toUpperCase());
        //Setup items
        setImageAndText(btComponentes, R.drawable.set_componentes, R.string.setComponentes);
        setImageAndText(btAvalie, R.drawable.set_avalie, R.string.setAvaliePMC);
        setImageAndText(btFaleConosco, R.drawable.set_faleconosco, R.string.setFaleConosco);
        setImageAndText(btPlanoCorp, R.drawable.set_plano, R.string.setPlanoCorp);
        // getAppVersion returns an empty string when the package lookup throws, so versionApp is
        // then formatted with an empty version.
        textVersion.setText(getString(R.string.versionApp, MyApplication.getAppVersion()));
    }

    /**
     * Each row must contain views with ids imgView and txt; findViewById searches only inside v,
     * so all four rows can reuse the same ids.
     */
    private void setImageAndText(View v, int resImage, int resText) {
        ((ImageView) v.findViewById(R.id.imgView)).setImageResource(resImage);
        TextView textView = (TextView) v.findViewById(R.id.txt);
        textView.setText(resText);
        // setTypeface creates a new Typeface from assets on each call, so this screen loads the
        // same font five times.
        MyApplication.setTypeface(textView, "Futura Medium BT.ttf");
    }


    @Click(R.id.layout_btComponentes)
    public void btComponentes() {
        //Abre activity com Fragment Componenetes
        MyApplication.trackEvent(R.string.category_settings, R.string.action_componentes, R.string.label_componentes_pmc);
        startActivity(new Intent(this, ComponentesPMCActivity_.class));
    }

    /**
     * If no installed app handles the market: URI, startActivity throws ActivityNotFoundException.
     */
    @Click(R.id.layout_btAvalie)
    public void btAvalie() {
        //Coloca os stars
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * sendEmail starts the intent from the application instance with FLAG_ACTIVITY_NEW_TASK, not
     * from this activity.
     */
    @Click(R.id.layout_btFaleConosco)
    public void btFaleConosco() {
        //Envia e-mail para Faleconosco
        MyApplication.sendEmail(new String[]{"support@company.example"}, getString(R.string.subject_fale_conosco), "");
    }

    @Click(R.id.layout_btPlanoCorp)
    public void btPlanoCorp() {
        //Envia e-mail sobre plano corporativo
        MyApplication.sendEmail(new String[]{"support@company.example"}, getString(R.string.subject_plano_corp), "");
    }


}
