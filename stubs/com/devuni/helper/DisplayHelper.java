package com.devuni.helper;

public class DisplayHelper
{
}
