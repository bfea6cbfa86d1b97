package com.devuni.helper;

public class FeatureHelper
{
}
