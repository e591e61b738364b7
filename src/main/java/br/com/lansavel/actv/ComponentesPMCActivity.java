/*
 * Shows the activity_componentes layout and adds nothing to what BaseActivity supplies.
 */
package br.com.lansavel.actv;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_componentes)
public class ComponentesPMCActivity
    extends BaseActivity
{

}
