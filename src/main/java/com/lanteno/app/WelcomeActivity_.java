/*
 * Subclass that binds WelcomeActivity's twelve category buttons and their clicks. Nothing is
 * injected, so onCreate only runs the parent and sets activity_welcome. That call, like any
 * setContentView variant, runs afterSetContentView_, which first assigns each TextView field from
 * the layout and then, id by id, attaches a listener that calls the parent's method of the same
 * name. Setting the content again repeats the whole binding against the new views.
 */
package com.lanteno.app;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class WelcomeActivity_ extends WelcomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No init step precedes the parent here, since nothing is injected.
        super.onCreate(savedInstanceState);
        // Goes through the override below, which binds the views.
        setContentView(R.layout.activity_welcome);
    }

    /**
     * Private, and called only from the three setContentView overrides.
     */
    private void afterSetContentView_() {
        // Each cast expects a TextView, and a view of another type under this id would throw
        // ClassCastException; an id absent from the layout leaves its field null.
        buttonTattoo = (TextView) findViewById(R.id.buttonTattoo);
        buttonPiercing = (TextView) findViewById(R.id.buttonPiercing);
        buttonBodyModifications = (TextView) findViewById(R.id.buttonBodyModifications);
        buttonLaserRemoval = (TextView) findViewById(R.id.buttonLaserRemoval);
        buttonPermanentMakeup = (TextView) findViewById(R.id.buttonPermanentMakeup);
        buttonArtist = (TextView) findViewById(R.id.buttonArtist);
        buttonConvention = (TextView) findViewById(R.id.buttonConvention);
        buttonModel = (TextView) findViewById(R.id.buttonModel);
        buttonModelAgency = (TextView) findViewById(R.id.buttonModelAgency);
        buttonMuseum = (TextView) findViewById(R.id.buttonMuseum);
        buttonMagazine = (TextView) findViewById(R.id.buttonMagazine);
        buttonLocation = (TextView) findViewById(R.id.buttonLocation);
        {
            // Each block looks its view up again and checks it for null, so an id the layout lacks
            // is skipped without touching the other eleven.
            View view = findViewById(R.id.buttonTattoo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener's own view argument is ignored; a tap always calls the
                        // same-named method on the activity.
                        WelcomeActivity_.this.buttonTattoo();
                    }
                });
            }
        }
        {
            // From here on, every block repeats this pattern, one per button, in the order of the
            // fields above.
            View view = findViewById(R.id.buttonPiercing);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonPiercing();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonBodyModifications);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonBodyModifications();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonLaserRemoval);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonLaserRemoval();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonPermanentMakeup);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonPermanentMakeup();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonArtist);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonArtist();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonConvention);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonConvention();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonModel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonModel();
                    }
                });
            }
        }
        {
            // buttonModel and buttonModelAgency have separate ids, each bound to its own method.
            View view = findViewById(R.id.buttonModelAgency);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonModelAgency();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonMuseum);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonMuseum();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.buttonMagazine);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonMagazine();
                    }
                });
            }
        }
        {
            // The last of the twelve; no other view in the layout gets a listener here.
            View view = findViewById(R.id.buttonLocation);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WelcomeActivity_.this.buttonLocation();
                    }
                });
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after the parent sets the content, since findViewById finds nothing before
        // then.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // Views passed in directly are bound the same way, so they must carry the same twelve ids.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair, the first back press, with repeat count 0, goes to onBackPressed by hand;
        // super still gets the event.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The value super returns decides whether the key counts as handled.
        return super.onKeyDown(keyCode, event);
    }

}
