package com.belreren.myinfobanjir;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Shows what to do before, during and after a flood.
 */
public class FloodSafetyTips extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flood_safety_tips);
        ((Toolbar) findViewById(R.id.ft_toolbar)).setLogo(R.mipmap.ic_launcher);
    }
}
