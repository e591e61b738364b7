package br.com.lansavel.actv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.R;
import br.com.lansavel.enums.Enums;
import br.com.lansavel.gui.frag.ChatFragment;
import br.com.lansavel.gui.frag.ChatFragment_;
import br.com.lansavel.gui.frag.CostsFragment;
import br.com.lansavel.gui.frag.CostsFragment_;
import br.com.lansavel.gui.frag.TimeLineFragment;
import br.com.lansavel.gui.frag.TimeLineFragment_;
import br.com.lansavel.model.Component;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;

@EActivity(R.layout.activity_container)
@OptionsMenu(R.menu.chat)
public class ChatActivity
    extends BaseActivity
{


    @AfterViews
    public void init() {
        //Obtem componente do activity anterior
        Component comp = (Component) getIntent().getSerializableExtra("COMPONENT");

        //Adiciona title da activity
        setTitle(Enums.Components.valueOf(comp.getComponent_type()).getStringResId());
        setTitle(getTitle().toString().toUpperCase());

        //Cria fragment ChatFragment, CostsFragment ou TimeLineFragment de acordo com o tipo do comp
        // After a recreation the fragment manager has restored the screen's fragment: it is kept
        // and given its component again, and no second one is added.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frag_container);
        Fragment frag;
        String type = comp.getComponent_type();
        // The match here ignores case, but the valueOf call above already required an exact name.
        if (type.equalsIgnoreCase(Enums.Components.COSTS.name())) {
            //Initiates CostsFragment
            Component compDeliver = (Component) getIntent().getSerializableExtra("COMPONENT_DELIVERABLES");
            frag = restored != null ? restored : CostsFragment_.builder().build();

            //Set component
            comp.setId(compDeliver.getId());
            ((CostsFragment) frag).setComponent(comp);

        }
        else if (type.equalsIgnoreCase(Enums.Components.TIMELINE.name())) {
            //Initiates TimeLineFragment
            Component compDeliver = (Component) getIntent().getSerializableExtra("COMPONENT_DELIVERABLES");
            frag = restored != null ? restored : TimeLineFragment_.builder().build();

            //Set component
            comp.setId(compDeliver.getId());
            ((TimeLineFragment) frag).setComponent(comp);

        }
        else {
            //Initiates ChatFragment
            frag = restored != null ? restored : ChatFragment_.builder().build();
            ((ChatFragment) frag).setComponent(comp);
        }

        //Adiciona o frgament
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (restored == null)
            transaction.add(R.id.frag_container, frag);
        transaction.commit();

    }


    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        hideKeyboard();
        super.onBackPressed();
    }

}
