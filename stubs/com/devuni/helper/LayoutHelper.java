package com.devuni.helper;

public class LayoutHelper
{
}
