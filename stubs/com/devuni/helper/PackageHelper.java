package com.devuni.helper;

public class PackageHelper
{
}
