/*
 * Subclass of ComponentesPMCActivity that sets the components layout as its content once the
 * superclass has been created.
 */
package br.com.lansavel.actv;

import android.os.Bundle;

import br.com.lansavel.R;

public final class ComponentesPMCActivity_
    extends ComponentesPMCActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_componentes);
    }

}
