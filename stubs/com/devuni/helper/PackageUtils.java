package com.devuni.helper;

public class PackageUtils
{
}
