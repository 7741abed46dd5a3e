package com.solvavan.superrecorder.activity;
public class SettingActivity extends BaseActivity {}
