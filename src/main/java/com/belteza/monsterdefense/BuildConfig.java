package com.belteza.monsterdefense;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
