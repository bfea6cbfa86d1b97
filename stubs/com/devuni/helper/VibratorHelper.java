package com.devuni.helper;

public class VibratorHelper
{
}
