package com.devuni.helper;

public class PrefsHelper
{
}
