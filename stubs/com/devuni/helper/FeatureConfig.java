package com.devuni.helper;

public class FeatureConfig
{
}
