package com.devuni.helper;

public class AccessibilityHelper
{
}
